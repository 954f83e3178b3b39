/*
 * Tests a 快车 booking from the home screen through HomeTab. Asking for a destination before a
 * booking time only shows a prompt. After picking a time and a destination a price appears, and
 * calling the car places the order. Switching to the 专车 tab before the trip opens must not change
 * the booked type.
 */
package com.norvaria.passenger.ui

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A9: 快车 bookings (DTaxiFragment). */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class ExpressJobTest {
    @Test
    fun aBookingNeedsATimeThenOpensTheTrip() {
        val home = HomeTab("13900000731", "快车")
        // pickDestination returns null because no address screen was started: a booking without a
        // time stops at the prompt checked next.
        assertEquals(null, home.pickDestination("云湖火车站北出口", 29.6531, 118.2619))
        assertEquals("请选择预约时间", home.toast())
        // The default day of 1 turns the day wheel one step from today.
        home.pickBookingTime()
        home.pickDestination("云湖火车站北出口", 29.6531, 118.2619)
        assertTrue(home.text(R.id.tv_price).startsWith("约 "))
        home.tap(R.id.btn_call)
        // the order placed (the service tabs are back), the user turns to 专车 before its trip opens
        val tabs = home.view<TabLayout>(R.id.tab_layout)
        // Waits up to 20 × 0.05 s for the service tabs to reappear, which marks the order as
        // placed.
        repeat(20) { if (tabs.visibility != View.VISIBLE) settle(0.05) }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "专车" }.view.performClick()
        settle(1.5)
        // started() skips other started activities until it finds TripActivity, whose intent
        // carries the order id.
        val trip = home.started(TripActivity::class.java)
        // The stored book_type is still 3 although the user moved to 专车 before the trip opened.
        assertEquals(3, TestBackend.server.order(trip.getStringExtra("order_id")!!)!!["book_type"])
    }
}
