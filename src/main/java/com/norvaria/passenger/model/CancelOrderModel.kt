/*
 * Carries the fees returned when an order is cancelled, parsed from JSON with Gson, plus orderId,
 * which has no SerializedName and is set in code. All four fields travel through Parcelable.
 */
package com.norvaria.passenger.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 取消订单 实体类
 * 这个order_id是我们处理业务用的
 */

data class CancelOrderModel(
    @SerializedName("cance_fee")
    val cancelFee: Double = 0.0,
    @SerializedName("pay_fee")
    val payFee: Double = 0.0,
    @SerializedName("yuefee")
    val yuefee: Double = 0.0,
    var orderId: String? = null
) : Parcelable {
    /**
     * Reads the three fees and then the id in the order writeToParcel writes them; the fees use
     * readDouble, so they are never null.
     */
    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(cancelFee)
        writeDouble(payFee)
        writeDouble(yuefee)
        writeString(orderId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CancelOrderModel> = object : Parcelable.Creator<CancelOrderModel> {
            override fun createFromParcel(source: Parcel): CancelOrderModel = CancelOrderModel(source)
            override fun newArray(size: Int): Array<CancelOrderModel?> = arrayOfNulls(size)
        }
    }
}
