/*
 * Carries one label read from JSON by Gson; all five fields are nullable strings, so callers must
 * handle missing values.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class LabelModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("create_by")
    val createBy: String?,
    @SerializedName("create_name")
    val createName: String?,
    @SerializedName("type")
    val type: String?
)
