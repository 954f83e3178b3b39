/*
 * Trims a route to begin at the driver's position and loads it into a moving marker. It then fades
 * in a separate marker rotated to the given heading. The smooth move starts only when that
 * one-second fade ends, posted to the UI thread.
 */
package com.norvaria.passenger.ui

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.MovingPointOverlay

class SmoothMoveWithMarkerAction(private val activity: MainActivity,
                                 private val points: MutableList<LatLng>,
                                 private val smoothMarker: MovingPointOverlay,
                                 private val marker: Marker?,
                                 private val direction: Float?) : () -> Unit {
    override fun invoke() {
        // points must be non-empty; its first entry is treated as the driver's current location.
        val driverLocationTarget = points[0]
        val pair = SpatialRelationUtil.calShortestDistancePoint(points, driverLocationTarget)
        // pair.first indexes points: that entry becomes the driver position and the route is cut
        // from there, e.g. index 2 of 6 keeps entries 2..5 as a live view of points.
        points[pair.first] = driverLocationTarget
        val subList = points.subList(pair.first, points.size)
        smoothMarker.setPoints(subList)
        smoothMarker.setTotalDuration(9)

        // Fades from fully transparent to opaque over 1000 ms.
        val animation = AlphaAnimation(0f, 1f)
        animation.setDuration(1000)
        // A null direction resets rotation to 0 degrees.
        marker?.rotateAngle = direction ?: 0f
        marker?.setAnimation(animation)
        // With a null marker the animation is never started, so the end callback below never
        // starts the move.
        marker?.startAnimation()

        animation.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart() {}
                    // Handing startSmoothMove to the UI thread here means the marker is fully
                    // shown before the route motion begins.
                    override fun onAnimationEnd() {
                        activity.runOnUiThread { smoothMarker.startSmoothMove() }
                    }
                })
    }

}
