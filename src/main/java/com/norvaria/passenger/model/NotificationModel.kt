/*
 * Holds one notice read by Gson: its id, create_time and text, each nullable.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class NotificationModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("create_time")
    val createTime: String?,
    @SerializedName("notice")
    val notice: String?
)
