/*
 * Gson-mapped intercity fare breakdown. Every field has a default, so Kotlin emits a no-arg
 * constructor and any JSON key that is missing keeps its default. Only beyondPrice is a String,
 * and beyong_distance is mapped exactly as spelled.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class IntercityPriceModel(
    @SerializedName("id")
    val id: String ="",
    @SerializedName("base_mileage")
    val baseMileage: Double=0.0,
    @SerializedName("base_price")
    val basePrice: Double =0.0,
    @SerializedName("beyond_km_price")
    val beyondKmPrice: Double =0.0,
    @SerializedName("beyond_price")
    val beyondPrice: String="",
    @SerializedName("beyong_distance")
    val beyongDistance: Double=0.0,
    @SerializedName("coupon_fee")
    val couponFee: Double=0.0,
    @SerializedName("total_fee")
    val totalFee: Double=0.0,
    @SerializedName("sum_distance")
    val sumDistance: Double=0.0
)
