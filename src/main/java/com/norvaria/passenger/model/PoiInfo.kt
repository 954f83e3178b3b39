/*
 * Holds a place (province, city, district, title, address and point) and implements Parcelable so
 * it can be passed between Android components. The Parcel constructor reads the six strings in the
 * same order that writeToParcel writes them, so the two must be changed together.
 */
package com.norvaria.passenger.model

import android.os.Parcel
import android.os.Parcelable

data class PoiInfo(var province: String,
                   var city: String,
                   var district: String,
                   var title: String,
                   var address: String?,
                   var point: String) : Parcelable {

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<PoiInfo> = object : Parcelable.Creator<PoiInfo> {
            override fun createFromParcel(source: Parcel): PoiInfo {
                return PoiInfo(source)
            }

            override fun newArray(size: Int): Array<PoiInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(province)
            writeString(city)
            writeString(district)
            writeString(title)
            writeString(address)
            writeString(point)
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

}
