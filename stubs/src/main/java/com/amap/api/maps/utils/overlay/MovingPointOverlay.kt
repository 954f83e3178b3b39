// Stand-in for AMap's map SDK (com.amap.api.maps.utils.overlay): moves a marker along a path over a
// total time, in steps on the main looper, turning it to the direction of travel.
package com.amap.api.maps.utils.overlay

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.lineDistance
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos

class MovingPointOverlay(private val map: AMap, private val marker: Marker) {

    private val handler = Handler(Looper.getMainLooper())
    @Volatile private var points: List<LatLng> = emptyList()
    @Volatile private var totalMs = 10_000L
    private var startedAt = 0L

    init {
        map.movingPointOverlays.add(this)
    }

    val position get() = marker.position

    /** Stops a move under way and puts the marker on the first point. */
    fun setPoints(points: List<LatLng>) {
        stopMove()
        this.points = points.toList()
        this.points.firstOrNull()?.let { marker.position = it }
    }

    /** seconds */
    fun setTotalDuration(duration: Int) {
        totalMs = duration * 1000L
    }

    fun startSmoothMove() {
        stopMove()
        if (points.size < 2) return
        startedAt = SystemClock.uptimeMillis()
        handler.post(step)
    }

    fun stopMove() {
        handler.removeCallbacks(step)
    }

    fun removeMarker() {
        stopMove()
        marker.remove()
    }

    fun destroy() {
        stopMove()
        points = emptyList()
        map.movingPointOverlays.remove(this)
    }

    private val step: Runnable = object : Runnable {
        override fun run() {
            val path = points
            if (path.size < 2) return
            val lengths = path.zipWithNext { a, b -> lineDistance(a.latitude, a.longitude, b.latitude, b.longitude) }
            val fraction = ((SystemClock.uptimeMillis() - startedAt).toDouble() / totalMs.coerceAtLeast(1)).coerceIn(0.0, 1.0)
            var left = lengths.sum() * fraction
            var i = 0
            while (i < lengths.size - 1 && left > lengths[i]) left -= lengths[i++]
            val a = path[i]
            val b = path[i + 1]
            val t = if (lengths[i] > 0) (left / lengths[i]).coerceIn(0.0, 1.0) else 1.0
            marker.position = LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t)
            if (a != b) marker.rotateAngle = (atan2((b.longitude - a.longitude) * cos(a.latitude * PI / 180),
                b.latitude - a.latitude) * 180 / PI).toFloat().let { if (it < 0) it + 360 else it }
            if (fraction < 1) handler.postDelayed(this, 100)
        }
    }
}
