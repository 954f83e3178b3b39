/*
 * Gson fills this from the login reply; every field is a nullable string.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("secretKey")
    val secretKey: String?,
    @SerializedName("isFisrtLog")
    val isFirstLog: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("name")
    val nickName: String?
)
