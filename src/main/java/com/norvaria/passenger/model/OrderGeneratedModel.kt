/*
 * Holds a generated order's id and price; price is a nullable Double.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class OrderGeneratedModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("price")
    val price: Double?
)
