/*
 * Converts a LatLonPoint to and from "latitude,longitude" text so Room can store it in one column.
 */
package com.norvaria.passenger.db

import androidx.room.TypeConverter
import com.amap.api.services.core.LatLonPoint

class PointConverter {

    @TypeConverter
    fun convertToString(point: LatLonPoint) = "${point.latitude},${point.longitude}"

    @TypeConverter
    fun convertToPoint(point: String): LatLonPoint {
        // For "39.9,116.4" this gives latitude 39.9 and longitude 116.4, the same order
        // convertToString writes.
        val list = point.split(",")
        val lat = list[0].toDouble()
        val lon = list[1].toDouble()
        return LatLonPoint(lat, lon)
    }
}
