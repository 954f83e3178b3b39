// Stand-in for AMap's search SDK (com.amap.api.services): one place of a search result, as the app
// lists it, stores it as a favourite and passes it back in an intent.
package com.amap.api.services.core

import android.os.Parcel
import android.os.Parcelable

class PoiItem(val poiId: String, val latLonPoint: LatLonPoint, val title: String, val snippet: String) : Parcelable {
    var cityName: String = ""
    /** Empty for the items the app makes itself from its history (not from a search). */
    var cityCode: String? = null
    var adCode: String = ""
    var provinceName: String = ""
    var adName: String = ""
    var typeCode: String = ""
    /** Metres from the centre of a nearby search or reverse geocode, -1 otherwise. */
    var distance: Int = -1

    override fun toString() = title

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(poiId)
        latLonPoint.writeToParcel(dest, flags)
        for (s in arrayOf(title, snippet, cityName, cityCode, adCode, provinceName, adName, typeCode)) dest.writeString(s)
        dest.writeInt(distance)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PoiItem> {
            override fun createFromParcel(p: Parcel) =
                PoiItem(p.readString()!!, LatLonPoint.CREATOR.createFromParcel(p), p.readString()!!, p.readString()!!).apply {
                    cityName = p.readString()!!
                    cityCode = p.readString()
                    adCode = p.readString()!!
                    provinceName = p.readString()!!
                    adName = p.readString()!!
                    typeCode = p.readString()!!
                    distance = p.readInt()
                }

            override fun newArray(size: Int) = arrayOfNulls<PoiItem>(size)
        }
    }
}
