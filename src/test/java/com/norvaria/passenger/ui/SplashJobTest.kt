/*
 * Tests the splash and guide screens: agreement then location permission, a refused rationale,
 * leaving during the countdown, and the guide's last page. The splash waits on a countdown of a
 * few seconds before it acts, so each test settles 3.5 s. The agreement flag is stored in shared
 * preferences. The guide's done flag is stored in the app config. Starts are read from the
 * application's queue of started screens.
 */
package com.norvaria.passenger.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.settle
import com.norvaria.passenger.ui.widget.AgreementDialog
import com.norvaria.passenger.util.appConfig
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
class SplashJobTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun agreementThenLocationPermissionOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The agreement dialog is shown only after the countdown has run.
        settle(3.5)
        val agreement = splash.supportFragmentManager.fragments.filterIsInstance<AgreementDialog>().single()
        agreement.requireView().findViewById<View>(R.id.btn_yes).performClick()
        settle(0.2)
        // Accepting stores the agreement, then the splash asks for fine location alone.
        assertTrue(app.sharedPreferences.getBoolean("isAgreementGranted", false))
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(splash).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).nextStartedActivity // the system's permission prompt
        // a denied system prompt leaves the splash open
        splash.onRequestPermissionsResult(REQUEST_OPENNEWACTIVITY, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(splash.isFinishing)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Only a granted answer starts the main screen.
        splash.onRequestPermissionsResult(REQUEST_OPENNEWACTIVITY, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_GRANTED))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun skipAfterAgreementAsksWhyAndRefusingClosesTheSplash() {
        // The agreement is already stored, so no agreement dialog is shown and the skip tap goes
        // straight to the permission step.
        app.sharedPreferences.put("isAgreementGranted" to true)
        // The rationale flag makes the splash show its own explanation dialog instead of asking
        // right away.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.btn_skip).performClick()
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请允许获取位置信息", shadowOf(rationale).title)
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Refusing the explanation closes the splash once the countdown has run, and no other
        // screen is started.
        settle(3.5)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun leavingBeforeTheCountdownEndsOpensNothing() {
        app.sharedPreferences.put("isAgreementGranted" to true)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Destroyed before the countdown ends, the splash leaves nothing that later starts the
        // main screen.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        settle(3.5)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun guideLastPageTapOpensHome() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        // Page index 2 is the third page, matched by the third indicator.
        pager.currentItem = 2
        settle(0.2)
        assertEquals(R.id.rb_indicator3, guide.findViewById<RadioGroup>(R.id.rg_indicator).checkedRadioButtonId)
        (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.hasOnClickListeners() }.performClick()
        // The tap stores that the guide need not be shown again, then opens the main screen and
        // closes the guide.
        assertFalse(app.appConfig.getBoolean("is_show_guide", true))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
    }
}
