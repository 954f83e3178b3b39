/*
 * Exercises PayActivity for a trip whose fare is due. payScreen creates an order, advances it to
 * status 5, reads it back through queryOrderById and can swap in a couponId. It then opens the pay
 * screen with that order as the ORDER_INFO extra, the way the trip screen would. The tests cover a
 * coupon plus the balance covering the whole fare, an unpaid fare with WeChat and Alipay chosen, a
 * preselected coupon the server no longer accepts, and an order id the server does not know.
 * Status 6 on the server means the fare was paid; status 5 means it is still due.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.ui.widget.CouponPickerDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class PayJobTest {
    private val server get() = TestBackend.server

    /** A trip of the signed-in user ended with its fare due; the pay screen as the trip screen opens it. */
    /** couponId: the coupon the order is given as preselected, in place of the server's. */
    private fun payScreen(couponId: String? = null): Pair<String, PayActivity> {
        val id = TestBackend.order()
        // Advances the order until its status is 5; rounds after that do nothing.
        repeat(10) { if (server.orderStatus(id) != 5) server.advanceOrder(id) }
        // The coupon id is replaced only when one is given; otherwise the order is used exactly as
        // the server returned it.
        val order = TestBackend.web.queryOrderById(id).execute().body()!!.data!!.order!!.let { o -> couponId?.let { o.copy(couponId = it) } ?: o }
        return id to Robolectric.buildActivity(PayActivity::class.java,
            Intent(PassengerApp.instance, PayActivity::class.java).putExtra(PayActivity.ORDER_INFO, order)).setup().get()
    }

    @Test
    fun aCouponAndTheBalancePayTheFare() {
        val phone = "13800000521"
        TestBackend.login(phone)
        server.setBalance(phone, 500.0)
        server.giveCoupon(phone, "满0减5元", 3, 5.0, 0.0)
        val (id, pay) = payScreen()
        // tv_coupon shows "优惠券" until the coupon list and the first quote have answered; the loop
        // below polls it up to 20 times at 0.25 s each, waiting at most 5 s.
        fun coupon() = pay.findViewById<TextView>(R.id.tv_coupon).text.toString()
        // the coupons, then the quote with the first of them, have answered
        repeat(20) { if (coupon() == "优惠券") settle(0.25) }
        // Opens the picker by tapping tv_coupon, waits, and returns the view of the newest
        // CouponPickerDialog; last() skips pickers opened earlier that are still in the fragment
        // list.
        fun picker(): View {
            pay.findViewById<View>(R.id.tv_coupon).performClick()
            settle(0.3)
            return pay.supportFragmentManager.fragments.filterIsInstance<CouponPickerDialog>().last().requireView()
        }
        assertEquals("已选择1张优惠券，抵扣5.00元", coupon())
        // Choosing no coupon drops the discount, so the label then counts the one usable coupon
        // instead.
        picker().findViewById<View>(R.id.tv_no_coupon).performClick()
        settle(1.0)
        assertEquals("请选择优惠券（共1张可用）", coupon())
        // The picker's list has no size until it is measured and laid out, so it gets a 1080×1920
        // layout before its first row can be tapped.
        picker().findViewById<RecyclerView>(R.id.rv_coupons).run { measure(0, 0); layout(0, 0, 1080, 1920); getChildAt(0).performClick() }
        settle(1.0)
        assertEquals("已选择1张优惠券，抵扣5.00元", coupon())
        assertTrue(pay.findViewById<TextView>(R.id.tv_balance).text.matches(Regex("（已使用余额\\d+\\.\\d\\d元）")))
        // The 5.00 coupon plus the 500.0 balance cover the fare, so nothing is left to pay and the
        // payment-method group is hidden.
        assertEquals("实付 0.00 元", pay.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals(View.GONE, pay.findViewById<View>(R.id.rg_pay_ways).visibility)
        pay.findViewById<View>(R.id.btn_pay).performClick()
        settle(1.0)
        assertTrue(pay.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        assertEquals(6, server.orderStatus(id))
    }

    @Test
    fun withoutBalanceWechatAndAlipayStayUnpaidAndTheBalanceHintShows() {
        val phone = "13800000522"
        TestBackend.login(phone)
        server.setBalance(phone, 0.0)
        val (id, pay) = payScreen()
        settle(1.0)
        assertEquals("无可用优惠券", pay.findViewById<TextView>(R.id.tv_coupon).text.toString())
        // The regex needs a leading digit from 1 to 9, so it only matches when a nonzero amount is
        // still due.
        assertTrue(pay.findViewById<TextView>(R.id.tv_price).text.matches(Regex("实付 [1-9]\\d*\\.\\d\\d 元")))
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.rg_pay_ways).visibility)
        // Chooses each payment method in turn and taps pay. Neither completes the payment here, so
        // the screen stays open and the order stays at status 5.
        for (way in listOf(R.id.rb_wechat, R.id.rb_alipay)) {
            pay.findViewById<View>(way).performClick()
            pay.findViewById<View>(R.id.btn_pay).performClick()
            settle(1.0)
        }
        assertFalse(pay.isFinishing)
        assertEquals(5, server.orderStatus(id))
        pay.findViewById<View>(R.id.tv_balance).performClick()
        assertEquals("当账户中有余额时，将优先使用余额进行支付",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aPreselectedCouponNoLongerUsableIsLeftOutOfTheQuote() {
        val phone = "13800000524"
        TestBackend.login(phone)
        server.setBalance(phone, 0.0)
        server.giveCoupon(phone, "满0减5元", 3, 5.0, 0.0)
        // "spent" is not a coupon the server gave this user, so the quote leaves it out, the label
        // offers the one real coupon, and the full fare is still due.
        val (_, pay) = payScreen(couponId = "spent")
        settle(1.5)
        assertEquals("请选择优惠券（共1张可用）", pay.findViewById<TextView>(R.id.tv_coupon).text.toString())
        assertTrue(pay.findViewById<TextView>(R.id.tv_price).text.matches(Regex("实付 [1-9]\\d*\\.\\d\\d 元")))
    }

    @Test
    fun anOrderTheServerDoesNotKnowClosesTheScreen() {
        TestBackend.login("13800000523")
        // Opens the screen with order id "1", which the server does not know; the screen is
        // expected to show the network-error toast and close.
        val pay = Robolectric.buildActivity(PayActivity::class.java, Intent(PassengerApp.instance, PayActivity::class.java)
            .putExtra(PayActivity.ORDER_INFO, OrderModel.Netsendsingle(id = "1", payFee = "12.00"))).setup().get()
        settle(1.0)
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast())
        assertTrue(pay.isFinishing)
    }
}
