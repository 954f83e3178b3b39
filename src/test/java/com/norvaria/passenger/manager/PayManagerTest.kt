/*
 * Pays a fare from the wallet against the in-process backend, then checks both the result code and
 * the order status the server records.
 */
package com.norvaria.passenger.manager

import android.os.Looper
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class PayManagerTest {
    private val phone = "13800000001"
    private val server get() = TestBackend.server
    private val web get() = TestBackend.web

    @Before
    fun signIn() {
        TestBackend.login(phone)
    }

    /**
     * Calls PayManager's default payByBalance and waits for its callback for about five seconds
     * (200 rounds of 25 ms); returns null if no callback arrives.
     */
    private fun payByBalance(orderId: String): Int? {
        val answered = CountDownLatch(1)
        var code: Int? = null
        object : PayManager {}.payByBalance(orderId) { code = it; answered.countDown() }
        // the answer comes on the main thread (Android) or on OkHttp's (plain JVM)
        repeat(200) { if (answered.count > 0) { shadowOf(Looper.getMainLooper()).idle(); answered.await(25, TimeUnit.MILLISECONDS) } }
        return code
    }

    @Test
    fun balancePaysAFareDueAndIsRefusedWhenShortOrNothingIsOwed() {
        val orderId = TestBackend.order()
        // Advances the order at most ten times, stopping at status 5, where a fare is due.
        repeat(10) { if (server.orderStatus(orderId) != 5) server.advanceOrder(orderId) }
        assertEquals(5, server.orderStatus(orderId))

        server.setBalance(phone, 0.0)
        // 1 is the refusal: with no balance, the order stays at 5.
        assertEquals(1, payByBalance(orderId))
        assertEquals(5, server.orderStatus(orderId))

        server.setBalance(phone, 500.0)
        assertEquals(0, payByBalance(orderId))
        assertEquals(6, server.orderStatus(orderId))
        // Paying again once the order is at 6 is refused, since nothing is owed.
        assertEquals(1, payByBalance(orderId))
    }
}
