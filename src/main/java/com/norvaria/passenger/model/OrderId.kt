/*
 * Wraps the single orderid string from a JSON reply, read by Gson.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class OrderId(
    @SerializedName("orderid")
    val orderid: String
)
