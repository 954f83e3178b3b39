/*
 * Holds a joined journey's id and pay_fee, both read by Gson as strings.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class JoinJourneyModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("pay_fee")
    val payFee: String
)
