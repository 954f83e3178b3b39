/*
 * Follows one order on the trip screen through each status to fare due, calling the driver on the
 * way. The test runs its own backend, whose orders move on only when it calls `advanceOrder`, and
 * points the app at it through a system property. The property is restored in `finally`. `next`
 * advances the order and waits 5 s so the screen's poll picks up the new status before the checks.
 */
package com.norvaria.passenger.ui

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norvaria.backend.BackendServer
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class TripJobTest {

    @Test
    fun followsTheOrderFromWaitingToFareDueAndCallsTheDriver() {
        // drivers that move only when told, so that each status stays for the screen's 5 s poll
        val shared = TestBackend.server.let { System.getProperty("passenger.backend") }
        val slow = BackendServer.start(0, 600_000)
        // The app reads the backend address from this property, so it must be set before the login
        // and the order below.
        System.setProperty("passenger.backend", "http://127.0.0.1:${slow.port()}")
        try {
            TestBackend.login("13800000501", slow)
            // With the call permission granted, the call button starts an `ACTION_CALL` to the
            // driver's number.
            shadowOf(PassengerApp.instance).grantPermissions(Manifest.permission.CALL_PHONE)
            val id = TestBackend.order()
            val trip = Robolectric.buildActivity(TripActivity::class.java,
                Intent(PassengerApp.instance, TripActivity::class.java).putExtra("order_id", id)).setup().get()
            fun text(id: Int) = trip.findViewById<TextView>(id).text.toString()
            fun shown(id: Int) = trip.findViewById<View>(id).visibility == View.VISIBLE
            fun next(steps: Int) { repeat(steps) { slow.advanceOrder(id) }; settle(5.0) }
            // The first load gets 1.5 s, so the cancel countdown reads between 4分50秒 and 4分59秒 by
            // the regex.
            settle(1.5)
            assertEquals("正在为您寻找司机", text(R.id.tv_state_title))
            assertTrue(text(R.id.tv_state_subtitle), text(R.id.tv_state_subtitle).matches(Regex("4分5\\d秒后，订单将自动取消")))
            assertTrue(shown(R.id.btn_cancel) && !shown(R.id.ll_driver))

            next(1)
            assertEquals("司机正在赶来", text(R.id.tv_state_title))
            assertTrue(shown(R.id.ll_driver) && text(R.id.tv_driver_name).isNotEmpty() && text(R.id.tv_car_num).isNotEmpty())

            next(1)
            assertEquals("司机已到达上车点", text(R.id.tv_state_title))
            // Only one 5 s settle has passed since arrival, so the waiting time is still under ten
            // seconds.
            assertTrue(text(R.id.tv_state_subtitle), text(R.id.tv_state_subtitle).matches(Regex("司机已等待0分\\d秒，请尽快上车")))
            trip.findViewById<View>(R.id.btn_call).performClick()
            val call = shadowOf(trip).nextStartedActivity
            assertEquals(Intent.ACTION_CALL, call.action)
            assertTrue(call.data.toString(), call.data.toString().matches(Regex("tel:1\\d{10}")))

            next(2) // on the trip, then ended: the driver confirms the fare
            assertEquals("司机正在确认费用", text(R.id.tv_state_title))
            // Besides the title, a dialog is shown while the driver confirms the fare.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)

            next(1)
            assertEquals("待支付", text(R.id.tv_state_title))
            // At fare due, pay replaces cancel and the price is yuan with an optional decimal
            // part.
            assertTrue(shown(R.id.btn_pay) && !shown(R.id.btn_cancel) && text(R.id.tv_price).matches(Regex("￥\\d+(\\.\\d+)?")))
            trip.findViewById<View>(R.id.btn_pay).performClick()
            // Payment is opened for result, so the trip screen can act on the payment's outcome.
            assertEquals(PayActivity::class.java.name, shadowOf(trip).nextStartedActivityForResult.intent.component?.className)
        } finally {
            System.setProperty("passenger.backend", shared)
            slow.stop()
        }
    }
}
