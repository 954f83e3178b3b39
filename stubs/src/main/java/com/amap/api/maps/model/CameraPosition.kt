// Stand-in for AMap's map SDK (com.amap.api.maps): the camera (target, zoom, tilt, bearing) and
// bounds of coordinates (built from points; contains, including).
package com.amap.api.maps.model

import kotlin.math.max
import kotlin.math.min

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float, @JvmField val tilt: Float, @JvmField val bearing: Float)

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {

    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude &&
        point.longitude in southwest.longitude..northeast.longitude

    fun including(point: LatLng) = LatLngBounds(
        LatLng(min(southwest.latitude, point.latitude), min(southwest.longitude, point.longitude)),
        LatLng(max(northeast.latitude, point.latitude), max(northeast.longitude, point.longitude)))

    class Builder {
        private var bounds: LatLngBounds? = null

        fun include(point: LatLng) = apply { bounds = bounds?.including(point) ?: LatLngBounds(point, point) }

        /** Throws when no point was included. */
        fun build() = bounds ?: throw IllegalStateException("no included points")
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
