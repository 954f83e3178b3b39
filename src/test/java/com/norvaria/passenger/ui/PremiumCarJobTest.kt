/*
 * Books 专车 rides from the home screen's first tab through the HomeTab helper. HomeTab is built
 * with a phone number and a tab label, and the tests drive it through pickDestination, tap, text,
 * toast, view and started. The first test checks the price text, that btn_call is disabled after
 * the tap, and that the trip opened is stored with book_type 2. The second test walks through the
 * refusals in order, and each step relies on the server state the step before it left behind. A
 * booking without a time and one too soon are refused first. Then a negative balance offers
 * recharge, and a second call while a trip is running offers the orders list.
 */
package com.norvaria.passenger.ui

import android.app.AlertDialog
import android.content.DialogInterface
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A7: 专车 from the home screen's first tab (ZTaxiFragment). */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class PremiumCarJobTest {
    @Test
    fun callNowShowsThePriceAndOpensTheTrip() {
        val home = HomeTab("13900000711", "专车")
        // pickDestination returns the intent it started; the part of the class name after the last
        // dot must be SelectAddActivity.
        assertEquals("SelectAddActivity", home.pickDestination("云湖火车站北出口", 29.6531, 118.2619)!!.component!!.shortClassName.substringAfterLast('.'))
        val price = home.text(R.id.tv_price)
        // The price text is passed as the failure message, so a mismatch shows what was displayed.
        assertTrue(price, price.startsWith("约 ") && price.contains("（平台优惠约: "))
        home.tap(R.id.btn_call)
        assertEquals(false, home.view<android.view.View>(R.id.btn_call).isEnabled)
        settle(1.5)
        val trip = home.started(TripActivity::class.java)
        // The order the trip screen opened is looked up on the server by its order_id extra.
        assertEquals(2, TestBackend.server.order(trip.getStringExtra("order_id")!!)!!["book_type"])
    }

    @Test
    fun refusedBookingsAndServerCodesAreShown() {
        val phone = "13900000712"
        val home = HomeTab(phone, "专车")
        // A lambda rather than a value, so each call reads whichever dialog is the latest at that
        // moment.
        val dialog = { ShadowDialog.getLatestDialog() as AlertDialog }
        // booking tab without a time
        home.view<com.google.android.material.tabs.TabLayout>(R.id.slide_tab).getTabAt(1)!!.view.performClick()
        home.tap(R.id.tv_to_where)
        assertEquals("请选择预约时间", home.toast())
        // a booking for now is less than 15 minutes ahead: "05"
        home.pickBookingTime(0)
        home.pickDestination("云湖火车站北出口", 29.6531, 118.2619)
        home.tap(R.id.btn_call); settle(1.0)
        assertEquals("仅支持15分钟以后的预约", home.toast())
        // a balance in debt: "04", and 去充值 opens the recharge screen
        home.view<com.google.android.material.tabs.TabLayout>(R.id.slide_tab).getTabAt(0)!!.view.performClick()
        // A balance of -1.0 makes the server refuse the call, and the app then offers to recharge.
        TestBackend.server.setBalance(phone, -1.0)
        home.pickDestination("云湖火车站北出口", 29.6531, 118.2619)
        home.tap(R.id.btn_call); settle(1.0)
        assertTrue(shadowOf(dialog()).message.startsWith("账户余额不够支付本次行程"))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle(0.3)
        home.started(RechargeActivity::class.java)
        // a trip in progress: "01", and 查看订单 opens the orders
        TestBackend.server.setBalance(phone, 0.0)
        home.pickDestination("云湖火车站北出口", 29.6531, 118.2619)
        home.tap(R.id.btn_call); settle(1.5)
        home.started(TripActivity::class.java)
        home.pickDestination("青石公园南门", 29.6302, 118.2851)
        home.tap(R.id.btn_call); settle(1.0)
        assertTrue(shadowOf(dialog()).message.startsWith("您有进行中的行程"))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle(0.3)
        home.started(OrderActivity::class.java)
    }
}
