/*
 * Tests the carpool route detail screen against the test backend: booking shared seats, then the
 * refusals for a driver's own trip, for more seats than remain and for a second order. Each test
 * opens the screen with a route from a fresh route query. `pickSeats` lays out the seat list
 * before clicking, and `join` taps the button and waits for the answer. Bookings made through the
 * web API or the screen change the remaining seats that later route queries return. Those later
 * queries are what the next steps check.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.model.RoutesModel
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class RouteDetailJobTest {
    /**
     * A getter rather than a stored value, so each use reads `TestBackend.web` anew.
     */
    private val web get() = TestBackend.web

    /** The routes drivers published from 云湖市 to 临澜市 the day after tomorrow, as the route list has them. */
    private fun routes(): List<RoutesModel> = web.queryRoutes("云湖市", "临澜市", "", "", LocalDate.now().plusDays(2).toString())
        .execute().body()!!.data!!

    /**
     * `setup()` takes the activity through create, start and resume, so its views and listeners
     * are in place before any click.
     */
    private fun open(route: RoutesModel) = Robolectric.buildActivity(RouteDetailActivity::class.java,
        Intent(PassengerApp.instance, RouteDetailActivity::class.java).putExtra(RouteDetailActivity.ROUTE_INFO, route)).setup().get()

    /**
     * Laying out the list is needed before any view holder exists. Without it
     * `findViewHolderForAdapterPosition` returns null and the `!!` throws.
     */
    private fun RouteDetailActivity.pickSeats(n: Int) = findViewById<RecyclerView>(R.id.rv_seats).run {
        measure(0, 0); layout(0, 0, 1080, 400)
        // The row at position n − 1 stands for n seats, as the fee after `pickSeats(2)` shows.
        findViewHolderForAdapterPosition(n - 1)!!.itemView.performClick()
    }

    private fun RouteDetailActivity.join() {
        // The half-second settle lets the booking request's answer reach the screen before the
        // caller checks toasts or started screens.
        findViewById<View>(R.id.btn_join).performClick()
        settle(0.5)
    }

    @Test
    fun booksSharedSeatsAndOpensTheTrip() {
        TestBackend.login("13800000431")
        // Takes a route with no seats taken yet, so the count after booking two is plainly
        // `remainingNum` − 2.
        val route = routes().first { it.remainingNum == it.seatNum }
        val activity = open(route)
        activity.pickSeats(2)
        // The price is shown as it stands and the total to two decimals, for example 12.5 gives
        // "12.5 x 2 = 25.00元".
        assertEquals("${route.singleMileagePrice} x 2 = ${String.format("%.2f", route.singleMileagePrice * 2)}元",
            activity.findViewById<TextView>(R.id.tv_milestone_fee).text.toString())
        activity.join()
        val trip = shadowOf(activity).nextStartedActivity
        assertEquals(TripActivity::class.java.name, trip.component!!.className)
        // The new order is read back from the server by the id the trip screen was given; it has
        // status 3.
        assertEquals(3, TestBackend.server.orderStatus(trip.getStringExtra("order_id")))
        assertEquals(route.remainingNum - 2, routes().first { it.routeId == route.routeId }.remainingNum)
    }

    @Test
    fun refusesOwnTripsTooFewSeatsAndASecondOrder() {
        // The route's own driver logs in, so joining is refused with the own-trip toast.
        val route = routes().last { it.remainingNum == it.seatNum }
        TestBackend.login(route.driverPhone!!)
        open(route).join()
        assertEquals("无法加入自己的行程", ShadowToast.getTextOfLatestToast())

        TestBackend.login("13800000433")
        // Another passenger books 3 seats through the API, so the route opened below from the old
        // list still shows every seat free.
        web.joinJourney(route.routeId, 3, "13800000433", 1).execute()
        TestBackend.login("13800000432")
        val stale = open(route)
        // Four seats can be picked on the stale screen, but joining then brings the too-few-seats
        // toast.
        stale.pickSeats(4)
        stale.join()
        assertEquals("剩余座位数量不足", ShadowToast.getTextOfLatestToast())

        // With seats now taken, the exclusive mode is refused and the shared mode stays checked.
        val fresh = open(routes().first { it.routeId == route.routeId })
        fresh.findViewById<View>(R.id.rb_vip).performClick()
        assertEquals("剩余座位数量不足，无法选择专享模式", ShadowToast.getTextOfLatestToast())
        assertTrue(fresh.findViewById<android.widget.RadioButton>(R.id.rb_share).isChecked)
        fresh.join()
        assertEquals(TripActivity::class.java.name, shadowOf(fresh).nextStartedActivity.component!!.className)

        // The same passenger already holds an order, so a third join shows a dialog whose positive
        // button leads to the order.
        open(route).join()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("查看订单", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }
}
