/*
 * Gson model of a fare breakdown. The JSON keys mix naming styles, so each field carries its own
 * SerializedName. Most amounts stay strings, while couponFee, wyPrice and reductionFee are parsed
 * as Float.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so keys missing from the JSON are left null.
 */
data class PriceModel(
        @SerializedName("totalFee")
        val totalFee: String?,
        @SerializedName("waitFee")
        val waitFee: String?,
        @SerializedName("thankFee")
        val thankFee: String?,
        @SerializedName("car_model")
        val carModel: String?,
        @SerializedName("mileageFee")
        val mileageFee: String?,
        @SerializedName("startFee")
        val startFee: String?,
        @SerializedName("couponFee")
        val couponFee: Float?,
        @SerializedName("book_type")
        val bookType: String?,
        @SerializedName("distanceFee")
        val distanceFee: String?,
        @SerializedName("wy_price")
        val wyPrice: Float?,
        @SerializedName("reductionFee")
        val reductionFee: Float?

)
