// Stand-in for AMap's map SDK (com.amap.api.maps): camera updates (a target, a zoom, or bounds fitted
// into the view on a Web-Mercator scale of 256 px at zoom 0) and the great-circle distance.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.services.core.lineDistance
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan

/** Where the camera goes, worked out against the map at the time of the move. */
class CameraUpdate internal constructor(internal val target: (AMap) -> CameraPosition)

object CameraUpdateFactory {

    /** A null target keeps the camera's target. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng?, zoom: Float) =
        CameraUpdate { CameraPosition(latLng ?: it.cameraPosition.target, zoom.coerceIn(3f, 20f), 0f, 0f) }

    @JvmStatic
    fun newLatLng(latLng: LatLng?) = CameraUpdate { it.cameraPosition.copy(target = latLng ?: it.cameraPosition.target) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { it.cameraPosition.copy(zoom = zoom.coerceIn(3f, 20f)) }

    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }

    /** The largest zoom that shows [bounds] inside the view less the paddings, with its centre in theirs. */
    @JvmStatic
    fun newLatLngBoundsRect(bounds: LatLngBounds, paddingLeft: Int, paddingRight: Int, paddingTop: Int, paddingBottom: Int) =
        CameraUpdate { map ->
            val w = (map.viewWidth - paddingLeft - paddingRight).coerceAtLeast(1)
            val h = (map.viewHeight - paddingTop - paddingBottom).coerceAtLeast(1)
            val sw = bounds.southwest
            val ne = bounds.northeast
            val dx = (ne.longitude - sw.longitude) / 360
            val dy = (mercator(ne.latitude) - mercator(sw.latitude)) / (2 * PI)
            val zoom = min(if (dx > 0) log2(w / (256 * dx)) else 20.0, if (dy > 0) log2(h / (256 * dy)) else 20.0)
                .coerceIn(3.0, 20.0).toFloat()
            val lat = (sw.latitude + ne.latitude) / 2
            val lngPerPx = 360 / (256 * 2.0.pow(zoom.toDouble()))
            val latPerPx = lngPerPx * cos(lat * PI / 180)
            CameraPosition(LatLng(lat + (paddingTop - paddingBottom) / 2.0 * latPerPx,
                (sw.longitude + ne.longitude) / 2 - (paddingLeft - paddingRight) / 2.0 * lngPerPx), zoom, 0f, 0f)
        }

    private fun mercator(lat: Double) = ln(tan(PI / 4 + lat * PI / 360))
}

object AMapUtils {
    /** Great-circle distance in metres. */
    @JvmStatic
    fun calculateLineDistance(from: LatLng, to: LatLng) =
        lineDistance(from.latitude, from.longitude, to.latitude, to.longitude).toFloat()
}
