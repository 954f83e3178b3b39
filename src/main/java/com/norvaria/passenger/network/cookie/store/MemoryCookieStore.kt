/*
 * Both methods are synchronized, so adds and reads from different request threads do not
 * interleave on the shared map.
 */
package com.norvaria.passenger.network.cookie.store

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 内存中的Cookie，按主机保存；同名同域同路径的Cookie后来的替换先前的，过期的不再返回
 */
class MemoryCookieStore {
    private val cookies = HashMap<String, MutableList<Cookie>>()

    @Synchronized
    fun add(url: HttpUrl, newCookies: List<Cookie>) {
        val list = cookies.getOrPut(url.host) { mutableListOf() }
        newCookies.forEach { new ->
            list.removeAll { it.name == new.name && it.domain == new.domain && it.path == new.path }
            list.add(new)
        }
    }

    @Synchronized
    fun get(url: HttpUrl): List<Cookie> {
        val list = cookies[url.host] ?: return emptyList()
        // Expired cookies are deleted from the stored list, not just skipped.
        list.removeAll { it.expiresAt < System.currentTimeMillis() }
        // matches also checks the cookie's domain, path and secure flag against the URL.
        return list.filter { it.matches(url) }
    }
}
