/*
 * Response envelope pairing a return code and message with typed data.
 */
package com.norvaria.passenger.network

data class BaseCallModel<out T>(
    val returnCode: String?,
    val message: String? = "",
    val data: T
)
