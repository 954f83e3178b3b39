/*
 * Carries every field of an Alipay app-pay trade response as a string, including amount and
 * timestamp, mapped from snake_case JSON keys by Gson.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to an empty string, so Kotlin also generates a no-argument constructor.
 * AlipayResultModel calls it for its default response.
 */
data class AlipayTradeAppPayResponse(@SerializedName("app_id") val appId: String = "",
                            @SerializedName("auth_app_id") val authAppId: String = "",
                            @SerializedName("charset") val charset: String = "",
                            @SerializedName("code") val code: String = "",
                            @SerializedName("msg") val msg: String = "",
                            @SerializedName("out_trade_no") val outTradeNo: String = "",
                            @SerializedName("seller_id") val sellerId: String = "",
                            @SerializedName("timestamp") val timestamp: String = "",
                            @SerializedName("total_amount") val totalAmount: String = "",
                            @SerializedName("trade_no") val tradeNo: String = "")
