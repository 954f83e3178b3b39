package com.norvaria.passenger.manager

import android.os.Looper
import com.norvaria.backend.BackendServer
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.util.md5
import com.norvaria.passenger.util.put
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.toBD09
import org.junit.After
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
    private lateinit var server: BackendServer
    private val web get() = HttpFactory.create<WebService>()

    @Before
    fun startBackend() {
        server = BackendServer.start(0, 60_000)
        System.setProperty("passenger.backend", "http://127.0.0.1:${server.port()}")
        // signed in as LoginActivity does: SMS code, then the stored user id and key
        var key = "SALT_PLACEHOLDER$phone"
        repeat(3) { key = key.md5().uppercase() }
        web.getCode(phone, key).execute()
        val login = web.doLogin(phone, server.lastSmsCode(phone)!!).execute().body()!!.data!!
        PassengerApp.instance.sharedPreferences.put("user_id" to login.userId, "secret_key" to login.secretKey)
    }

    @After
    fun stopBackend() {
        server.stop()
        System.clearProperty("passenger.backend")
    }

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
        val orderId = web.createOrder("云湖市", "湖滨区", "云湖市", "湖滨区", "湖滨广场", "29.6440,118.2712".toBD09(),
            "云湖火车站", "29.6531,118.2619".toBD09(), pretype = "0", book_type = 3, car_model = null, passenger_num = 1,
            cc_usercar_type = null).execute().body()!!.data!!.id!!
        repeat(10) { if (server.orderStatus(orderId) != 5) server.advanceOrder(orderId) }
        assertEquals(5, server.orderStatus(orderId))

        server.setBalance(phone, 0.0)
        assertEquals(1, payByBalance(orderId))
        assertEquals(5, server.orderStatus(orderId))

        server.setBalance(phone, 500.0)
        assertEquals(0, payByBalance(orderId))
        assertEquals(6, server.orderStatus(orderId))
        assertEquals(1, payByBalance(orderId))
    }
}
