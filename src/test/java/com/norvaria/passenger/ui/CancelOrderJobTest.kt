/*
 * Exercises the order cancellation screen in Robolectric against the in-process test backend. Each
 * test signs in and places an order through TestBackend, waits with settle, then opens
 * CancelOrderActivity through open(). It clicks the screen's views and checks the resulting toast,
 * the next started activity, and the order status and balance held by the server. The cases
 * covered are a free cancellation well ahead of pickup, a 5.00 fee covered in full by the balance,
 * and a fee only partly covered. A started trip, which the server refuses to cancel, is covered
 * too.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import com.norvaria.passenger.ui.widget.CancelOrderDialog
import org.junit.Assert.assertEquals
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
class CancelOrderJobTest {
    /**
     * A getter rather than a stored value, so every use reads TestBackend.server at that moment
     * instead of capturing it when the test object is built.
     */
    private val server get() = TestBackend.server

    /** The cancel screen as the trip screen opens it, for an order a driver has accepted. */
    private fun open(id: String) = Robolectric.buildActivity(CancelOrderActivity::class.java,
        Intent(PassengerApp.instance, CancelOrderActivity::class.java).putExtra("order_id", id).putExtra("order_type", 3)).setup().get()

    /**
     * An order two hours ahead is outside the fee window, so submitting with a reason cancels it
     * directly without the fee dialog.
     */
    @Test
    fun cancelsFreelyBeforeTheFeeIsDue() {
        TestBackend.login("13800000511")
        val id = TestBackend.order(minutesAhead = 120) // accepted, but over an hour ahead: free
        settle(0.5)
        val screen = open(id)
        // Picks one of the preset reasons and types a free-text reason before submitting.
        screen.findViewById<View>(R.id.rb_4).performClick()
        screen.findViewById<TextView>(R.id.et_reason).text = "不想去了"
        screen.findViewById<View>(R.id.btn_submit).performClick()
        settle(1.0)
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast())
        // After a successful cancel the screen starts MainActivity; nextStartedActivity is null if
        // nothing was started, and the assertion then fails.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // Status 2 on the server is what this file treats as cancelled, and the other two tests
        // end on it as well.
        assertEquals(2, server.orderStatus(id))
    }

    /**
     * Thirty minutes ahead is inside the fee window, so submitting opens a CancelOrderDialog
     * instead of cancelling at once.
     */
    @Test
    fun takesTheFeeFromTheBalanceOnceADriverAccepted() {
        val phone = "13800000512"
        TestBackend.login(phone)
        server.setBalance(phone, 100.0)
        val id = TestBackend.order(minutesAhead = 30)
        settle(0.5)
        val screen = open(id)
        // No reason is picked here, yet the submit still reaches the fee dialog.
        screen.findViewById<View>(R.id.btn_submit).performClick()
        settle(1.0)
        // single() fails the test if there is no CancelOrderDialog fragment or more than one;
        // requireView() fails if it has no view yet.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<CancelOrderDialog>().single().requireView()
        // The fee text ends with fee 5.00, balance deduction 5.00 and 0.00 still to pay: a balance
        // of 100 covers the whole fee.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_violate).text.endsWith("将产生5.00元违约金，余额可抵扣5.00元，还需支付0.00元"))
        // With nothing left to pay, the payment method choices stay hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rg_pay_ways).visibility)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        settle(1.0)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals(2, server.orderStatus(id))
        // Confirming takes the fee from the balance: 100.0 − 5.0 = 95.0, compared within 0.001.
        assertEquals(95.0, server.balance(phone), 0.001)
    }

    @Test
    fun aShortBalanceAsksForAPaymentAndAStartedTripCannotBeCancelled() {
        val phone = "13800000513"
        TestBackend.login(phone)
        // A balance of 2.0 is below the 5.00 fee, which is the case where the dialog must ask for
        // a payment.
        server.setBalance(phone, 2.0)
        val id = TestBackend.order(minutesAhead = 30)
        settle(0.5)
        var screen = open(id)
        screen.findViewById<View>(R.id.btn_submit).performClick()
        settle(1.0)
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<CancelOrderDialog>().single().requireView()
        // 2.00 comes from the balance and 5.00 − 2.00 = 3.00 remains, so the dialog shows the
        // payment methods on the next line.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_violate).text.endsWith("余额可抵扣2.00元，还需支付3.00元"))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.rg_pay_ways).visibility)
        // closing the fee dialog leaves the cancel button for another try
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(screen.findViewById<View>(R.id.btn_submit).isEnabled)

        repeat(2) { server.advanceOrder(id) } // the driver arrived and the trip began
        // A fresh screen is opened so the refusal is seen from a clean state, not from the one
        // left by the closed dialog.
        screen = open(id)
        screen.findViewById<View>(R.id.btn_submit).performClick()
        settle(1.0)
        // The server refuses to cancel a trip in progress; the screen shows its generic network
        // error toast and re-enables submit.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.btn_submit).isEnabled)
        // Either 4 or 5 is accepted as the status after the two advances, and the order was not
        // moved to the cancelled status 2.
        assertTrue(server.orderStatus(id) in 4..5)
    }
}
