/*
 * Tests booking a taxi on the taxi tab with a booking time and a destination, checking the
 * estimated price and the order the backend records.
 */
package com.norvaria.passenger.ui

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

/** A10: 出租车 (CTaxiFragment), booked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class TaxiJobTest {
    @Test
    fun aBookedTaxiShowsItsFareAndOpensTheTrip() {
        val home = HomeTab("13900000741", "出租车")
        home.pickBookingTime()
        home.pickDestination("云湖火车站北出口", 29.6531, 118.2619)
        val price = home.text(R.id.tv_price)
        assertTrue(price, price.startsWith("约 "))
        home.tap(R.id.btn_call); settle(1.5)
        val trip = home.started(TripActivity::class.java)
        // The order created this way is stored with `book_type` 4.
        assertEquals(4, TestBackend.server.order(trip.getStringExtra("order_id")!!)!!["book_type"])
    }
}
