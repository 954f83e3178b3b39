package com.norvaria.passenger

import android.os.Looper
import com.norvaria.backend.BackendServer
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.util.md5
import com.norvaria.passenger.util.put
import com.norvaria.passenger.util.sharedPreferences
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
    fun login(phone: String): String {
        var key = "SALT_PLACEHOLDER$phone"
        repeat(3) { key = key.md5().uppercase() }
        web.getCode(phone, key).execute()
        val login = web.doLogin(phone, server.lastSmsCode(phone)!!).execute().body()!!.data!!
        PassengerApp.instance.sharedPreferences.put("user_id" to login.userId, "secret_key" to login.secretKey, "phone_num" to phone)
        PassengerApp.login = true
        return login.userId!!
    }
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

/** The texts the user sees under this view (shown TextViews, depth first). */
fun android.view.View.shownTexts(): List<String> = when {
    visibility != android.view.View.VISIBLE -> emptyList()
    this is android.widget.TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}
