/*
 * Gson model for a coupon, read from JSON couponid and coupon_fee; both fields are nullable.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class OutCityCouponModel(@SerializedName("couponid") val couponId: String?,
                              @SerializedName("coupon_fee") val couponFee: Float?)
