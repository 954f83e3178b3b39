/*
 * Gson-mapped identity-card check reply: a reason and an errorCode wrap a nested Result holding
 * the name, the card number and an Int res code.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class IdCardResult(
    @SerializedName("reason")
    val reason: String,
    @SerializedName("result")
    val result: Result,
    @SerializedName("error_code")
    val errorCode: Int
) {
    data class Result(
        @SerializedName("realname")
        val realname: String,
        @SerializedName("idcard")
        val idcard: String,
        @SerializedName("res")
        val res: Int
    )
}
