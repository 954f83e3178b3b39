/*
 * Observer for route search results. It takes the shortest driving path and stores that path's
 * distance and duration on the activity. It then draws the route and fits the map camera to the
 * area above the bottom panel.
 */
package com.norvaria.passenger.ui

import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.Observer

import com.amap.api.services.route.DrivePath
import com.norvaria.passenger.R

internal class InitUiObserver(private val activity: TripActivity) : Observer<List<DrivePath>> {

    override fun onChanged(paths: List<DrivePath>?) {
        // Shortest of the returned routes; none after a failed search
        val path  = paths?.minByOrNull { it.distance } ?: return
        activity.run {
            distance = path.distance.toInt()
            duration = path.duration.toInt()
        }
        // Posted so that the panel has been measured first. The bottom padding is its bottom
        // margin plus its measured height, for example 24 + 300 = 324 px.
        activity.findViewById<LinearLayout>(R.id.bottom_view).post {
            val bottom = activity.findViewById<LinearLayout>(R.id.bottom_view).run {
                (layoutParams as RelativeLayout.LayoutParams).bottomMargin
            } + activity.findViewById<LinearLayout>(R.id.bottom_view).measuredHeight
            activity.moveToLatLngBounds(activity.addPolyLineOverlay(path).toTypedArray(), bottom)
        }
    }
}
