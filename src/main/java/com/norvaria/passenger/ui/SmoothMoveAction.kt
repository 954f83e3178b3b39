/*
 * Restarts a moving map marker along the remaining part of a route. The first point is taken as
 * the driver's position. Only the start of the move is posted to the UI thread.
 */
package com.norvaria.passenger.ui

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.MovingPointOverlay

class SmoothMoveAction(private val activity: MainActivity,
                       private val points: MutableList<LatLng>,
                       private val smoothMarker: MovingPointOverlay?) : () -> Unit {
    override fun invoke() {
        // points must be non-empty, or this index throws.
        val driverLocationTarget = points[0]
        val pair = SpatialRelationUtil.calShortestDistancePoint(points, driverLocationTarget)
        // pair.first indexes points: that entry becomes the driver position and the route is cut
        // from there, e.g. index 3 of 10 keeps entries 3..9.
        points[pair.first] = driverLocationTarget
        // subList is a live view of points, not a copy, so later changes to points show through.
        val subList = points.subList(pair.first, points.size)
        smoothMarker?.setPoints(subList)
        smoothMarker?.setTotalDuration(10)

        // Path setup runs on the caller's thread; only startSmoothMove is handed to the UI thread.
        activity.runOnUiThread { smoothMarker?.startSmoothMove() }
    }

}
