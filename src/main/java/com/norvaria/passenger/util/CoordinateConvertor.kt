/*
 * Converts between BD-09 and GCJ-02 in closed form. Both functions take latitude first and return
 * a LatLng, and each one undoes the other's offset and polar correction in reverse order.
 */
package com.norvaria.passenger.util

import com.amap.api.maps.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 百度坐标(BD-09)与高德火星坐标(GCJ-02)互转
 */
object CoordinateConvertor {
    private const val X_PI = Math.PI * 3000.0 / 180.0

    fun bd09_To_Gcj02(lat: Double, lng: Double): LatLng {
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        // z is the corrected radius and theta the corrected angle, so sin gives the latitude and
        // cos the longitude.
        return LatLng(z * sin(theta), z * cos(theta))
    }

    fun gcj02_To_Bd09(lat: Double, lng: Double): LatLng {
        val z = sqrt(lng * lng + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lng) + 0.000003 * cos(lng * X_PI)
        return LatLng(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }
}
