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
        // as on a device (and in the start): Retrofit answers on the main thread only where the VM is Dalvik; the
        // JVM overrides -Djava.vm.name given on its command line, so it is set here, before Retrofit first runs
        System.setProperty("java.vm.name", "Dalvik")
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
