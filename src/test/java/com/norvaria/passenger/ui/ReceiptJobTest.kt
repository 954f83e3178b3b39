/*
 * Tests the receipt screen, which lists paid trips so the user can tick them and go on with their
 * total. paidTrip creates an order, advances it to status 5 and completes its payment on the
 * server. The first test ticks rows one at a time and then all at once, checks the count-and-total
 * text and the next button, and expects next to reopen ReceiptActivity with total_price and a JSON
 * array of ids. The second test makes 21 paid trips and scrolls to load each further page, with
 * one page request made to fail and then retried.
 */
package com.norvaria.passenger.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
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
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class ReceiptJobTest {
    private val phone = "13800000422"
    private val server get() = TestBackend.server

    /** A 快车 trip taken and paid. */
    private fun paidTrip(): String {
        val id = TestBackend.order()
        repeat(10) { if (server.orderStatus(id) != 5) server.advanceOrder(id) }
        // completePayment must report success, or the trip would not be listed as paid.
        assertTrue(server.completePayment(id, 0.0))
        return id
    }

    @Test
    fun ticksPaidTripsAndGoesOnWithTheirTotal() {
        TestBackend.login(phone)
        server.setBalance(phone, 500.0)
        paidTrip(); paidTrip()
        val activity = Robolectric.buildActivity(ReceiptActivity::class.java).setup().get()
        settle(1.0)
        val count = activity.findViewById<TextView>(R.id.tv_count_price)
        val next = activity.findViewById<TextView>(R.id.btn_next)
        val list = activity.findViewById<RecyclerView>(R.id.rv_receipt_order_list)
        // The text before any tick reads "0个行程 共0.00元", while ticking gives the "N个行程,共X元" form
        // checked below.
        assertEquals("0个行程 共0.00元", count.text.toString())
        assertFalse(next.isEnabled)
        // Totals are read as BigDecimal from their string form so that sums keep exact decimals.
        // For example, 23.5 plus 18.2 gives 41.7, as the screen is expected to show.
        val fees = TestBackend.web.getFinishedOrder(1, 10, status = 1).execute().body()!!.data!!.map { BigDecimal(it.order!!.totalFee.toString()) }
        assertEquals(2, fees.size)

        // The list has to be measured and laid out before findViewHolderForAdapterPosition can
        // find a holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("1个行程,共${fees[0]}元", count.text.toString())
        activity.findViewById<TextView>(R.id.check_all).performClick()
        assertEquals("2个行程,共${fees[0].add(fees[1])}元", count.text.toString())

        assertTrue(next.isEnabled)
        next.performClick()
        val again = shadowOf(activity).nextStartedActivity
        assertEquals(ReceiptActivity::class.java.name, again.component!!.className)
        assertEquals("${fees[0].add(fees[1])}", again.getStringExtra("total_price"))
        assertEquals(2, org.json.JSONArray(again.getStringExtra("ids")).length())

        // A second tap on check_all clears every tick, which resets the text and disables next.
        activity.findViewById<TextView>(R.id.check_all).performClick()
        assertEquals("0个行程,共0元", count.text.toString())
        assertFalse(next.isEnabled)
    }

    @Test
    fun scrollingToTheEndLoadsEachFurtherPageAndAsksAgainForOneThatFailed() {
        TestBackend.login("13800000423")
        repeat(21) { paidTrip() }
        val activity = Robolectric.buildActivity(ReceiptActivity::class.java).setup().get()
        settle(1.0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_receipt_order_list)
        assertEquals(20, list.adapter!!.itemCount) // the first page's rows asked for the second
        // Scrolls to the last row and lays the list out so that the end is reached and the next
        // page is requested, then waits.
        fun toTheEnd() { list.scrollToPosition(list.adapter!!.itemCount - 1); list.measure(0, 0); list.layout(0, 0, 1080, 1920); settle(1.0) }
        val backend = System.getProperty("passenger.backend")
        // Points the backend at an address with no server, so the request for the third page,
        // which holds the 21st trip, fails. The finally block restores the address so the retry
        // below reaches the backend.
        System.setProperty("passenger.backend", "http://127.0.0.1:9") // no server: the third page fails
        try { toTheEnd() } finally { System.setProperty("passenger.backend", backend) }
        assertEquals(20, list.adapter!!.itemCount)
        toTheEnd()
        assertEquals(21, list.adapter!!.itemCount)
    }
}
