// Stand-in for AMap's map SDK (com.amap.api.maps.utils): the point of a path nearest to a given point.
package com.amap.api.maps.utils

import com.amap.api.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.cos

object SpatialRelationUtil {
    /**
     * The index of the path's segment (from that point to the next) nearest to [point], and the
     * nearest point on it (a flat projection, fine over short distances). A path of one point gives 0
     * and that point.
     */
    @JvmStatic
    fun calShortestDistancePoint(points: List<LatLng>, point: LatLng): Pair<Int, LatLng> {
        if (points.size < 2) return 0 to (points.firstOrNull() ?: point)
        val k = cos(point.latitude * PI / 180)
        var best = 0 to points[0]
        var bestD = Double.MAX_VALUE
        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            val dx = (b.longitude - a.longitude) * k
            val dy = b.latitude - a.latitude
            val len = dx * dx + dy * dy
            val t = if (len == 0.0) 0.0
            else (((point.longitude - a.longitude) * k * dx + (point.latitude - a.latitude) * dy) / len).coerceIn(0.0, 1.0)
            val p = LatLng(a.latitude + dy * t, a.longitude + (b.longitude - a.longitude) * t)
            val ex = (point.longitude - p.longitude) * k
            val ey = point.latitude - p.latitude
            if (ex * ex + ey * ey < bestD) {
                bestD = ex * ex + ey * ey
                best = i to p
            }
        }
        return best
    }
}
