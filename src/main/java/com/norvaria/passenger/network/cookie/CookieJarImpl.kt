/*
 * Connects OkHttp's cookie hooks to a MemoryCookieStore: cookies from each response are added to
 * the store, and each request gets the store's unexpired cookies that match its URL.
 */
package com.norvaria.passenger.network.cookie

import com.norvaria.passenger.network.cookie.store.MemoryCookieStore
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * 将响应的Cookie存入store，请求时带上store中该主机的Cookie
 */
class CookieJarImpl(private val store: MemoryCookieStore) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = store.add(url, cookies)

    override fun loadForRequest(url: HttpUrl): List<Cookie> = store.get(url)
}
