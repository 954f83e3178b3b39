package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * The user's profile as user/getUserInfo returns it; the keys are those user/updateUserInfo takes.
 */
data class UserModel(
    @SerializedName("name")
    val name: String?,
    @SerializedName("headImgUrl")
    val headImgUrl: String?,
    @SerializedName("cardnum")
    val cardNo: String?
)
