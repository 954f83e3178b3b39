/*
 * Holds one route's details as parsed from JSON by Gson through the SerializedName keys, and lets
 * the object travel between Android components as a Parcelable. writeToParcel flattens all 26
 * properties in declaration order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Any added, removed or reordered property must change both lists
 * together, or every later value lands in the wrong field.
 */
package com.norvaria.passenger.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from their JSON keys, so look up a key in the annotations. The fees come
 * in two groups of five: sign_ keys fill the single fields and all_ keys fill the vip fields.
 * distance has no annotation, so Gson matches the key "distance", and it is the only var, so it
 * can be set after parsing.
 */
data class RoutesModel(
        @SerializedName("start_location")
        val startLocation: String,
        @SerializedName("start_point")
        val startPoint: String,
        @SerializedName("end_location")
        val endLocation: String,
        @SerializedName("end_point")
        val endPoint: String,
        @SerializedName("sign_mileage_fee")
        val singleMileagePrice: Float,
        @SerializedName("sign_transfer_fee")
        val singleTransferPrice: Float,
        @SerializedName("sign_stop_fee")
        val singleStopPrice: Float,
        @SerializedName("sign_road_fee")
        val singleRoadPrice: Float,
        @SerializedName("sign_insurance_fee")
        val singleInsurancePrice: Float,
        @SerializedName("order_route_id")
        val routeId: String,
        @SerializedName("seat_num")
        val seatNum: Int,
        @SerializedName("remaining_seat_num")
        val remainingNum: Int,
        @SerializedName("go_time")
        val goTime: String?,
        @SerializedName("status")
        val status: String?,
        @SerializedName("car_num")
        val carNum: String?,
        @SerializedName("ownerhead")
        val driverAvatar: String?,
        @SerializedName("ownername")
        val driverName: String?,
        @SerializedName("ownerphone")
        val driverPhone: String?,
        @SerializedName("car_color")
        val carColor: String?,
        @SerializedName("seable")
        val carBrand: String?,
        @SerializedName("all_mileage_fee")
        val vipMillstonePrice: Float,
        @SerializedName("all_transfer_fee")
        val vipTransferPrice: Float,
        @SerializedName("all_stop_fee")
        val vipStopPrice: Float,
        @SerializedName("all_road_fee")
        val vipRoadPrice: Float,
        @SerializedName("all_insurance_fee")
        val vipInsurancePrice: Float,
        var distance:Float
):Parcelable{
    // Parcel values carry no keys and each read takes the next one, so this argument order must
    // mirror writeToParcel. For example, the third readString yields endLocation only because
    // endLocation is the third string written.
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat(),
            source.readFloat()
    )

    // flags is not used. with(dest) sends every write to the parcel, and the block's Unit result
    // becomes the return value.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(startLocation)
        writeString(startPoint)
        writeString(endLocation)
        writeString(endPoint)
        writeFloat(singleMileagePrice)
        writeFloat(singleTransferPrice)
        writeFloat(singleStopPrice)
        writeFloat(singleRoadPrice)
        writeFloat(singleInsurancePrice)
        writeString(routeId)
        writeInt(seatNum)
        writeInt(remainingNum)
        // From here the strings are nullable; writeString accepts null and readString gives null
        // back for it.
        writeString(goTime)
        writeString(status)
        writeString(carNum)
        writeString(driverAvatar)
        writeString(driverName)
        writeString(driverPhone)
        writeString(carColor)
        writeString(carBrand)
        writeFloat(vipMillstonePrice)
        writeFloat(vipTransferPrice)
        writeFloat(vipStopPrice)
        writeFloat(vipRoadPrice)
        writeFloat(vipInsurancePrice)
        writeFloat(distance)
    }

    // Returns 0 because no property is a file descriptor.
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoutesModel> = object : Parcelable.Creator<RoutesModel> {
            override fun createFromParcel(source: Parcel): RoutesModel = RoutesModel(source)
            // The array starts as all nulls, and the caller fills it.
            override fun newArray(size: Int): Array<RoutesModel?> = arrayOfNulls(size)
        }
    }
}
