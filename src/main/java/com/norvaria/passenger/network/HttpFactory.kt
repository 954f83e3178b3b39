/*
 * Builds Retrofit services over one shared OkHttpClient whose interceptor rewrites every outgoing
 * request. It can redirect the host through the passenger.backend property, appends the stored
 * user_id and secret_key as query parameters, and adds a text/json Content-Type header. The client
 * is created on first use and keeps cookies only in memory, so they last for the process. create()
 * builds a new Retrofit on each call, but all of them share that client.
 */
package com.norvaria.passenger.network

import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.network.cookie.CookieJarImpl
import com.norvaria.passenger.network.cookie.store.MemoryCookieStore
import com.norvaria.passenger.util.secretKey
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

object HttpFactory {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still get a single client
     * and cookie jar.
     */
    val client: OkHttpClient by lazy {
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

        // Sends every request to backend(url) and appends the stored user id and secret key
        val interceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            val originHttpUrl = backend(originalRequest.url)
            // addQueryParameter appends rather than replaces, so a URL already carrying user_id
            // ends up with two values.
            val url = originHttpUrl.newBuilder()
                .addQueryParameter("user_id", PassengerApp.instance.sharedPreferences.userId)
                .addQueryParameter("secret_key", PassengerApp.instance.sharedPreferences.secretKey)
                .build()
            // Preferences are read on every request, so a changed user id applies to the next call
            // without rebuilding the client.
            val request = originalRequest.newBuilder().addHeader("Content-Type", "text/json").url(url).build()
            chain.proceed(request)
        }
        OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .cookieJar(CookieJarImpl(MemoryCookieStore()))
            .build()
    }

    /**
     * The system property passenger.backend (http://127.0.0.1:PORT), when set, takes every request in place of the
     * URL's scheme, host and port, path kept; unset, the URL goes out as written.
     */
    fun backend(url: HttpUrl): HttpUrl = System.getProperty("passenger.backend")?.toHttpUrlOrNull()
        ?.let { url.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build() } ?: url

    /**
     * Builds a TLS socket factory that trusts only the given X.509 certificates, each stored under
     * its index as alias. Each stream is closed after it is parsed. Any failure prints the stack
     * trace and returns null.
     */
    private fun getSslSocketFactory(vararg certificates: InputStream): SSLSocketFactory? {
        try {
            val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X.509")
            val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // load(null) initialises an empty key store; setCertificateEntry throws if it runs
                // first.
                load(null)
            }
            for ((index, certificate) in certificates.withIndex()) {
                keyStore.setCertificateEntry(index.toString(), certificateFactory.generateCertificate(certificate))
                try {
                    certificate.close()
                } catch (e: IOException) {
                    // no op
                }
            }
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            val trustManagerFactory: TrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply {
                        init(keyStore)
                    }
            sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
            return sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * As a public inline function it may only reach public members, hence client is public;
     * Retrofit rejects a baseUrl not ending in '/'.
     */
    inline fun <reified T> create(baseUrl: String = "https://api.example:8081/server/mobile/"): T {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(T::class.java)
    }
}
