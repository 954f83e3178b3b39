// Stand-in for AMap's search SDK (com.amap.api.services): a point as the app passes it to searches,
// stores it in the address history and puts it into intents (inside PoiItem and RouteSearch.FromAndTo).
package com.amap.api.services.core

import android.os.Parcel
import android.os.Parcelable

data class LatLonPoint(var latitude: Double, var longitude: Double) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLonPoint> {
            override fun createFromParcel(source: Parcel) = LatLonPoint(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LatLonPoint>(size)
        }
    }
}
