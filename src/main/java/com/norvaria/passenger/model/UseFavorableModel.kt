/*
 * Gson fills three reply amounts here: payFee is a Double, the other two are Floats, and each
 * defaults to zero.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class UseFavorableModel(
    @SerializedName("pay_fee")
    val payFee: Double = 0.0, /*实际应付 */
    @SerializedName("yuefee")
    val balanceFee: Float = 0f, /* 余额 */
    @SerializedName("coupon_fee")
    val couponFee: Float = 0f, /*优惠券 */
)
