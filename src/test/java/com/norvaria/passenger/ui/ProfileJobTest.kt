/*
 * Covers three profile screens for one signed-in user: the name editor, the real-name check, and a
 * help page in BrowserActivity with its JavaScript bridge. Server data is set or read back through
 * TestBackend.web around each screen, so the tests check what the server stores as well as what
 * the screen shows. Each blank-input case is checked right after the tap, before settle, because
 * it is refused without a request. The bridge test finds the WebView, checks the loaded url, and
 * calls two bridge methods as the page would.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.network.AndroidInterface
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class ProfileJobTest {
    private val phone = "13900000065"

    @Test
    fun profileNameIsShownAndSaved() {
        TestBackend.login(phone)
        // Gives the account a known name so the editor has a value to load.
        TestBackend.web.updateUser(name = "老王").execute()
        val activity = Robolectric.buildActivity(UserEditorActivity::class.java).setup().get()
        settle(1.0)
        val name = activity.findViewById<EditText>(R.id.et_name)
        assertEquals("老王", name.text.toString())
        // A name of one space counts as empty and is refused with a toast.
        name.setText(" ")
        activity.findViewById<android.view.View>(R.id.btn_save).performClick()
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        settle(1.0)
        name.setText("王小明")
        activity.findViewById<android.view.View>(R.id.btn_save).performClick()
        settle(1.0)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals("王小明", TestBackend.web.queryUser().execute().body()!!.data!!.name)
    }

    @Test
    fun realNameCheckRefusesAMismatchAndSavesAMatch() {
        TestBackend.login(phone)
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        settle(1.0)
        val name = activity.findViewById<EditText>(R.id.et_name)
        val card = activity.findViewById<EditText>(R.id.et_card)
        val submit = activity.findViewById<android.view.View>(R.id.btn_submit)
        // An empty card number is refused with a toast that asks for both fields.
        name.setText("王小明"); card.setText("")
        submit.performClick()
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast())
        settle(1.0)
        // This number does not match the name, so the server refuses it and submit is enabled
        // again for another try.
        card.setText("110105194912310021")
        submit.performClick()
        settle(1.0)
        assertEquals("姓名与身份证号不一致", ShadowToast.getTextOfLatestToast())
        assertTrue(submit.isEnabled)
        // The matching number is accepted and then read back from the server as cardNo.
        card.setText("11010519491231002X")
        submit.performClick()
        settle(1.0)
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals("11010519491231002X", TestBackend.web.queryUser().execute().body()!!.data!!.cardNo)
    }

    @Test
    fun helpPageLoadsWithTheBridgeThatAnswersTheUserId() {
        val userId = TestBackend.login(phone)
        val url = "http://app.example:8081/tongchengdache/index_a.html?id=$userId"
        val activity = Robolectric.buildActivity(BrowserActivity::class.java,
            Intent(PassengerApp.instance, BrowserActivity::class.java).putExtra("url", url).putExtra("title", "推荐好友")).setup().get()
        // Walks the view tree one level at a time. Each level is the children of the ViewGroups in
        // the level before it, and the walk stops when a level is empty. The levels are then
        // flattened and the first WebView is taken.
        val web = activity.findViewById<android.view.ViewGroup>(R.id.container).let { c ->
            generateSequence(listOf<android.view.View>(c)) { l -> l.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<WebView>().first()
        }
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The bridge is registered on the WebView under the name "android".
        val bridge = shadowOf(web).getJavascriptInterface("android") as AndroidInterface
        bridge.getInfo()
        settle(0.2)
        // getInfo answers by evaluating JavaScript that carries the user's data as an escaped JSON
        // string, so the expected text has backslash-escaped quotes around user_id and its value.
        assertTrue(shadowOf(web).lastEvaluatedJavascript, shadowOf(web).lastEvaluatedJavascript.contains("\\\"user_id\\\":\\\"$userId\\\""))
        bridge.onCouponReceived()
        settle(0.2)
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("礼包已发送至指定手机号，请查收", shadowOf(dialog).message.toString())
        assertFalse(activity.isFinishing)
        // The screen closes only once the dialog's positive button is tapped.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle(0.2)
        assertTrue(activity.isFinishing)
    }
}
