/*
 * Gson target for an Alipay app-pay result: the nested response, its sign and sign type, each
 * defaulting to empty.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class AlipayResultModel(@SerializedName("alipay_trade_app_pay_response") val response: AlipayTradeAppPayResponse = AlipayTradeAppPayResponse(),
                    @SerializedName("sign") val sign: String = "",
                    @SerializedName("sign_type") val signType: String = "")
