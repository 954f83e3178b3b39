/*
 * Supplies the map's info window view. A single view is inflated lazily on first use and returned
 * for every marker.
 */
package com.norvaria.passenger.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.norvaria.passenger.R

class InfoWindowAdapter(private val context: Context): AMap.InfoWindowAdapter {

    val view by lazy {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
            it as LayoutInflater
        }.inflate(R.layout.info_window, null)
    }

    /**
     * Returning the same view from both methods means the custom window replaces the default
     * frame.
     */
    override fun getInfoContents(marker: Marker?): View = view

    override fun getInfoWindow(marker: Marker?): View = view

}
