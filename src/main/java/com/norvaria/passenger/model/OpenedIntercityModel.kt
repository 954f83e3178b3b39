/*
 * Describes a place with opened intercity service; firstLetter has no JSON key and is var, so it
 * is set outside parsing.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class OpenedIntercityModel(
    @SerializedName("area")
    val district: String? = null,
    @SerializedName("city")
    val city: String = "",
    @SerializedName("province")
    val province: String = "",
    var firstLetter: String = ""
)
