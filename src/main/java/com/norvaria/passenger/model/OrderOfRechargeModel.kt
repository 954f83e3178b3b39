/*
 * Holds the orderid of a recharge order, mapped to orderId by Gson.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class OrderOfRechargeModel(
    @SerializedName("orderid")
    val orderId: String
)
