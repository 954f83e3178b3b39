// Stand-in for AMap's map SDK (com.amap.api.maps): the map view is a plain FrameLayout that draws no
// map; its AMap keeps the camera, overlays and listeners in memory (see AMap).
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        BitmapDescriptorFactory.context = context.applicationContext ?: context
    }

    val map: AMap by lazy { AMap(this) }

    /** Restores the camera that [onSaveInstanceState] kept. */
    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.getDoubleArray(CAMERA)?.let {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(it[0], it[1]), it[2].toFloat(), 0f, 0f)))
        }
    }

    fun onResume() = map.resume()

    fun onPause() = map.pause()

    fun onSaveInstanceState(outState: Bundle) {
        map.cameraPosition.let { outState.putDoubleArray(CAMERA, doubleArrayOf(it.target.latitude, it.target.longitude, it.zoom.toDouble())) }
    }

    fun onDestroy() = map.destroy()

    private companion object {
        const val CAMERA = "com.amap.api.maps.camera"
    }
}
