package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * The answer to an SMS-code request: "00" sent, "050" the day's limit reached.
 */
data class VerifyCodeModel(
    @SerializedName("returnCode")
    val returnCode: String?
)
