/*
 * Gson-mapped coupon record. As a plain class rather than a data class, it has no generated
 * equals, copy or toString. Money amounts arrive as strings, and type, status and expiry arrive as
 * Int codes.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key isOver fills isExpired. The update_* fields are typed Any?, so any JSON shape is
 * accepted. Fields with null defaults may be omitted only when building the object in Kotlin code.
 */
class CouponModel(
    @SerializedName("book_type")
    val bookType: Int,
    @SerializedName("coupon_money")
    val couponMoney: String,
    @SerializedName("coupon_title")
    val couponTitle: String,
    @SerializedName("coupon_type")
    val couponType: Int,
    @SerializedName("create_by")
    val createBy: String?=null,
    @SerializedName("create_name")
    val createName: String?=null,
    @SerializedName("create_time")
    val createTime: String?=null,
    @SerializedName("effective")
    val effective: Int?=null,
    @SerializedName("full_money")
    val fullMoney: String?=null,
    @SerializedName("getTime")
    val getTime: String?=null,
    @SerializedName("id")
    val id: String,
    @SerializedName("max_money")
    val maxMoney: String?=null,
    @SerializedName("status")
    val status: Int,
    @SerializedName("update_by")
    val updateBy: Any?=null,
    @SerializedName("update_name")
    val updateName: Any?=null,
    @SerializedName("update_time")
    val updateTime: Any?=null,
    @SerializedName("isOver")
    val isExpired: Int
)
