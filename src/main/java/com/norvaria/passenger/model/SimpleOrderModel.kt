/*
 * Describes the JSON reply for one order as Gson reads it: a return code plus one nested Info
 * object with the route, the fee breakdown, the vehicle, and names, head images, labels and
 * impression scores. Every field is nullable, so a key missing from the reply is read as null
 * instead of failing.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * The nested object comes from the key netSendsingle, so a reply without that key gives a null
 * netSendsingle rather than an empty Info.
 */
data class SimpleOrderModel(
    @SerializedName("returnCode")
    val returnCode: String?,
    @SerializedName("netSendsingle")
    val netSendsingle: Info?,
) {

    /**
     * Fee amounts are kept as strings, so any arithmetic needs parsing first, while runTime and
     * both impression fields are read as integers. The owner_lable and user_lable keys appear here
     * as ownerContent and userContent.
     */
    data class Info(
        @SerializedName("car_num")
        val carNum: String?,
        @SerializedName("sex")
        val sex: String?,
        @SerializedName("redfee")
        val redfee: String?,
        @SerializedName("runTime")
        val runTime: Int?,
        @SerializedName("uusername")
        val uusername: String?,
        @SerializedName("user_impression")
        val userImpression: Int?,
        @SerializedName("username")
        val username: String?,
        @SerializedName("total_fee")
        val totalFee: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("yuefee")
        val yuefee: String?,
        @SerializedName("uhead_url")
        val uheadUrl: String?,
        @SerializedName("head_url")
        val headUrl: String?,
        @SerializedName("mileage_fee")
        val mileageFee: String?,
        @SerializedName("end_location")
        val endLocation: String?,
        @SerializedName("user_bq")
        val userBq: String?,
        @SerializedName("usex")
        val usex: String?,
        @SerializedName("uname")
        val uname: String?,
        @SerializedName("owner_lable")
        val ownerContent: String?,
        @SerializedName("start_location")
        val startLocation: String?,
        @SerializedName("start_fee")
        val startFee: String?,
        @SerializedName("wait_fee")
        val waitFee: String?,
        @SerializedName("wy_price")
        val wyPrice: String?,
        @SerializedName("owner_impression")
        val ownerImpression: Int?,
        @SerializedName("user_lable")
        val userContent: String?,
        @SerializedName("price")
        val price: String?,
        @SerializedName("add_feeType")
        val addFeeType: String?,
        @SerializedName("owner_bq")
        val ownerBq: String?,
        @SerializedName("car_color")
        val carColor: String?,
        @SerializedName("car_model")
        val carModel: String?,
        @SerializedName("add_fee")
        val addFee: String?,
        @SerializedName("order_type")
        val orderType: String?,
    )
}
