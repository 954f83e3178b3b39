/*
 * Sets up two orders for one user: a trip advanced to status 5 and paid from the balance, and a
 * booking 60 minutes ahead that stays open. It then opens OrderActivity and checks, through
 * shownTexts, that the unfinished fragment shows the booking with its estimate and both places,
 * and that the finished fragment shows the paid trip. Tapping the first current row must start
 * TripActivity with the open order's id.
 */
package com.norvaria.passenger.ui

import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import com.norvaria.passenger.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class OrderJobTest {
    private val phone = "13900000061"
    private val server get() = TestBackend.server
    private val web get() = TestBackend.web

    @Test
    fun currentAndPastTripsAreListedAndOpenTheTrip() {
        TestBackend.login(phone)
        server.setBalance(phone, 500.0)
        val done = TestBackend.order()
        // Advances the order one step at a time until its status is 5, the fare-due state; once it
        // reaches 5 the remaining rounds do nothing.
        repeat(10) { if (server.orderStatus(done) != 5) server.advanceOrder(done) }
        web.payByBalance(done, null).execute()
        val open = TestBackend.order(minutesAhead = 60) // a booking: its driver waits, so it stays unsettled
        // Builds the estimate text the list should show from the order's wy_price, parsed to a
        // Float. For example "36.50" becomes 36.5, giving "预计￥36.5".
        val estimate = "预计￥${(server.order(open)!!["wy_price"] as String).toFloat()}"

        val activity = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        settle(1.5)
        val current = activity.supportFragmentManager.fragments.first { it is UnfinishedOrderFragment }.requireView()
        val past = activity.supportFragmentManager.fragments.first { it is FinishedOrderFragment }.requireView()
        // The message argument prints every shown text when the check fails.
        assertTrue(current.shownTexts().toString(), current.shownTexts().containsAll(listOf("预约订单", estimate, "湖滨广场", "云湖火车站")))
        assertTrue(past.shownTexts().toString(), past.shownTexts().containsAll(listOf("实时订单", "待评价", "湖滨广场")))

        current.findViewById<androidx.recyclerview.widget.RecyclerView>(com.norvaria.passenger.R.id.rv_orders).getChildAt(0).performClick()
        val trip = shadowOf(activity).nextStartedActivity
        assertEquals(TripActivity::class.java.name, trip.component!!.className)
        assertEquals(open, trip.getStringExtra("order_id"))
    }
}
