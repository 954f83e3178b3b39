/*
 * Holds WeChat Pay request parameters that Gson fills from the JSON keys named in each annotation;
 * every field is nullable.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class WechatResult(
    @SerializedName("appid")
    val appid: String?,
    @SerializedName("noncestr")
    val noncestr: String?,
    @SerializedName("package")
    val packageX: String?,
    @SerializedName("partnerid")
    val partnerid: String?,
    @SerializedName("prepayid")
    val prepayid: String?,
    @SerializedName("returnCode")
    val returnCode: String?,
    @SerializedName("sign")
    val sign: String?,
    @SerializedName("timestamp")
    val timestamp: String?
)
