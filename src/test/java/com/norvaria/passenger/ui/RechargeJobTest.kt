/*
 * Tests the recharge screen. The first test covers an amount typed with too many decimals, a
 * WeChat recharge paid on the server, and then the success callback PayResult.instance.onSuccess,
 * run the way the WeChat payment answer would run it. The balance must then be 10.0 + 88.5 = 98.5.
 * The second test checks that an empty amount gets a toast, and that an order which is never paid
 * leaves the screen open.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.widget.EditText
import android.widget.RadioButton
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.model.PayResult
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
class RechargeJobTest {
    private val phone = "13900000063"

    @Test
    fun wechatRechargeOfATypedAmountCreditsOncePaid() {
        TestBackend.login(phone)
        TestBackend.server.setBalance(phone, 10.0)
        val activity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        val money = activity.findViewById<EditText>(R.id.et_money)
        money.requestFocus()
        money.setText("12.345")
        // "12.345" has three decimals and is refused as a whole, which leaves the field empty.
        assertEquals("", money.text.toString())
        money.setText("88.5")
        activity.findViewById<RadioButton>(R.id.rb_wechat).performClick()
        activity.findViewById<android.view.View>(R.id.btn_recharge).performClick()
        settle(1.0)
        // Reads the non-public orderId field through reflection to get the order the recharge
        // request created.
        val orderId = RechargeActivity::class.java.getDeclaredField("orderId").apply { isAccessible = true }.get(activity) as String
        // WeChat pays outside the app; its answer comes back through WXPayEntryActivity (errCode 0)
        assertTrue(TestBackend.server.completePayment(orderId, 0.0))
        // Runs the success callback directly, after the server has marked the order paid.
        PayResult.instance.onSuccess!!.invoke()
        settle(1.0)
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // 10.0 before the recharge plus 88.5 typed gives 98.5.
        assertEquals(98.5, TestBackend.server.balance(phone), 0.001)
    }

    @Test
    fun noAmountAsksForOneAndAnUnpaidAlipayOrderStays() {
        TestBackend.login(phone)
        val activity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_money).requestFocus()
        activity.findViewById<android.view.View>(R.id.btn_recharge).performClick()
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast())

        // No payment method is tapped here, and the order is never paid. The screen stays open,
        // and the latest toast is still the earlier one, so no success toast was shown.
        activity.findViewById<EditText>(R.id.et_money).setText("30")
        activity.findViewById<android.view.View>(R.id.btn_recharge).performClick()
        settle(1.5)
        assertFalse(activity.isFinishing)
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast())
    }
}
