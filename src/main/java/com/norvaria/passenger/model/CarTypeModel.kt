package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * 车的型号
 */
data class CarTypeModel(
    @SerializedName("create_time")
    val createTime: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("seat_num")
    val seatNum: Int? = null,
    @SerializedName("title")
    val title: String? = null
)
