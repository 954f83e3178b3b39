/*
 * Checks both ways a user is signed out: the confirmed logout on the settings screen, and the
 * logout that follows a request answered with 403 for a stale key. Each test signs a user in
 * through TestBackend.login and then checks the same end state: PassengerApp.login is false,
 * user_id is gone from shared preferences, and MainActivity is the next activity started. The
 * settings path also expects FLAG_ACTIVITY_CLEAR_TOP and the settings screen finishing. The 403
 * path expects FLAG_ACTIVITY_NEW_TASK and that the caller's callback is never run.
 */
package com.norvaria.passenger.ui

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.model.UserModel
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.settle
import com.norvaria.passenger.util.put
import com.norvaria.passenger.util.sharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class LogoutJobTest {
    /**
     * Read fresh on each use, so it always returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun settingsLogoutClearsTheAccountAndRestartsHome() {
        TestBackend.login("13900002001")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_logout).performClick()
        // The logout tap shows a confirmation, which is the latest dialog at this point.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定退出当前账号吗?", shadowOf(confirm).message)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the logout work run before its effects are checked.
        settle(0.2)
        assertFalse(PassengerApp.login)
        assertNull(app.sharedPreferences.getString("user_id", null))
        assertTrue(settings.isFinishing)
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun staleKeyAnswered403LogsOutWithoutCallingBack() {
        TestBackend.login("13900002002")
        // Overwrites the stored key so that the next signed request is answered with 403.
        app.sharedPreferences.put("secret_key" to "stale")
        var answered = false
        TestBackend.web.queryUser().enqueue(object : CommonCallback<UserModel> {
            override fun onSuccess(model: UserModel?) { answered = true }
            override fun onFailure(code: String?, message: String?) { answered = true }
        })
        settle(1.0)
        // Neither onSuccess nor onFailure may run: the 403 ends in a logout, and the caller is not
        // told.
        assertFalse(answered)
        assertFalse(PassengerApp.login)
        assertNull(app.sharedPreferences.getString("user_id", null))
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
