/*
 * Gson model that reads the JSON "status" field into state, which defaults to -1.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class OrderStateModel
(
        @SerializedName("status")
        val state: Int = -1
)
