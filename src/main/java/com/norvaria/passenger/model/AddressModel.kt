/*
 * Holds a location name and a detail address that Gson reads from JSON, and passes them between
 * Android components as a Parcelable.
 */
package com.norvaria.passenger.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AddressModel(@SerializedName("location") val addName: String,
                        @SerializedName("detail_address") val address: String) : Parcelable {
    /**
     * Reads the two strings in the same order that writeToParcel writes them. Swapping either side
     * would exchange addName and address.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(addName)
        writeString(address)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressModel> = object : Parcelable.Creator<AddressModel> {
            override fun createFromParcel(source: Parcel): AddressModel = AddressModel(source)
            override fun newArray(size: Int): Array<AddressModel?> = arrayOfNulls(size)
        }
    }
}
