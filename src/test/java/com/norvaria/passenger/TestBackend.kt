package com.norvaria.passenger

import android.os.Looper
import com.norvaria.backend.BackendServer
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.util.md5
import com.norvaria.passenger.util.put
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.toBD09
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDateTime

/**
 * The backend stand-in, started once in process on an ephemeral port, with the app's setting pointed at
 * it. Its drivers move an order one status every 200 ms.
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0, 200).also { System.setProperty("passenger.backend", "http://127.0.0.1:${it.port()}") }
    }
    val web: WebService get() = server.let { HttpFactory.create() }

    /** Signs the phone in as LoginActivity does: SMS code, then the stored user id and key. */
    fun login(phone: String, on: BackendServer = server): String {
        var key = "SALT_PLACEHOLDER$phone"
        repeat(3) { key = key.md5().uppercase() }
        web.getCode(phone, key).execute()
        val login = web.doLogin(phone, on.lastSmsCode(phone)!!).execute().body()!!.data!!
        PassengerApp.instance.sharedPreferences.put("user_id" to login.userId, "secret_key" to login.secretKey, "phone_num" to phone)
        PassengerApp.login = true
        return login.userId!!
    }

    /** An order of the signed-in user from 湖滨广场 to 云湖火车站 (云湖市), booked minutesAhead ahead (0: now); its id. */
    fun order(minutesAhead: Long = 0, bookType: Int = 3): String = web.createOrder("云湖市", "湖滨区", "云湖市", "湖滨区",
        "湖滨广场", "29.6440,118.2712".toBD09(), "云湖火车站", "29.6531,118.2619".toBD09(), pretype = if (minutesAhead > 0) "1" else "0",
        pretime = if (minutesAhead > 0) LocalDateTime.now().plusMinutes(minutesAhead).toString().replace('T', ' ').take(19) else null,
        book_type = bookType, car_model = null, passenger_num = 1, cc_usercar_type = null, username = null, proxy_username = null,
        proxy_phone = null, remark = null, thank_fee = null, driverId = null).execute().body()!!.data!!.id!!
}

/** Lets the app's network threads answer while the main looper and the clock run for that long. */
fun settle(seconds: Double = 1.0) {
    var left = (seconds * 1000).toLong()
    while (left > 0) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        left -= 50
    }
}

/** Puts the device's fix at lat,lng (location on and granted) and opens the home screen, settled for that long. */
fun openHome(lat: Double, lng: Double, seconds: Double = 6.0): com.norvaria.passenger.ui.MainActivity = homeScreen(lat, lng, seconds).get()

/** openHome's screen, as the controller that can close it. */
fun homeScreen(lat: Double, lng: Double, seconds: Double = 6.0): org.robolectric.android.controller.ActivityController<com.norvaria.passenger.ui.MainActivity> {
    val app = PassengerApp.instance
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    val lm = app.getSystemService(android.location.LocationManager::class.java)
    for (p in listOf(android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER)) {
        shadowOf(lm).setProviderEnabled(p, true)
        shadowOf(lm).simulateLocation(android.location.Location(p).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 10f })
    }
    return org.robolectric.Robolectric.buildActivity(com.norvaria.passenger.ui.MainActivity::class.java).setup().visible().also { settle(seconds) }
}

/** The texts the user sees under this view (shown TextViews, depth first). */
fun android.view.View.shownTexts(): List<String> = when {
    visibility != android.view.View.VISIBLE -> emptyList()
    this is android.widget.TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}
