/*
 * Gson-mapped city record in which point and cityCode are var, so callers can rewrite them after
 * parsing.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class City(
    @SerializedName("cityName")
    val cityName: String,
    @SerializedName("point")
    var point: String,
    @SerializedName("cityCode")
    var cityCode: String,
    @SerializedName("pinyin")
    val pinyin: String
)
