/*
 * Decodes trimmed Base64 text, returning null for null input or for text the platform decoder
 * rejects.
 */
package com.norvaria.passenger.util

/**
 * Base64 解码，内容不是 Base64 时返回 null
 */
object Base64 {

    fun decode(text: String?): ByteArray? = try {
        text?.let { android.util.Base64.decode(it.trim(), android.util.Base64.DEFAULT) }
    } catch (e: IllegalArgumentException) {
        null
    }
}
