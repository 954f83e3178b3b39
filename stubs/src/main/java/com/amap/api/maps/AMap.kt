// Stand-in for AMap's map SDK (com.amap.api.maps): the map a MapView shows, kept in memory. It holds the
// camera, the markers, circles, polylines, particle and moving-point overlays, UI settings and
// listeners; a camera move calls the camera-change listener, then camera-change-finish (an animated
// move over a few frames on the main looper); while my-location is on, each fix of the location
// stand-in goes to the my-location listener.
package com.amap.api.maps

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.particle.ParticleOverlay
import com.amap.api.maps.model.particle.ParticleOverlayOptions
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.Places

/**
 * Each CameraUpdate is worked out against this map when applied. moveCamera sets the camera at
 * once and posts both listener calls. animateCamera instead steps a linear move of latitude,
 * longitude and zoom over five frames 50 ms apart, and stopAnimation ends it with onCancel.
 * resume, pause and destroy go through updateLocation, which keeps a location client only while
 * my-location is on and the map is not paused.
 */
class AMap internal constructor(private val view: MapView) {

    private val handler = Handler(Looper.getMainLooper())

    var cameraPosition = Places.cities.first().let { CameraPosition(LatLng(it.lat, it.lng), 10f, 0f, 0f) }
        private set
    val uiSettings = UiSettings()
    var myLocationStyle = MyLocationStyle()
    var isMyLocationEnabled = false
        set(value) {
            field = value
            updateLocation()
        }
    /** The last fix shown while my-location was on. */
    var myLocation: Location? = null
        private set
    internal var mapStyle: CustomMapStyleOptions? = null
    /** The screen point the camera target is shown at; the view's centre until set. */
    internal var centerPoint: Pair<Int, Int>? = null

    internal val markers = mutableListOf<Marker>()
    internal val circles = mutableListOf<Circle>()
    internal val polylines = mutableListOf<Polyline>()
    internal val particleOverlays = mutableListOf<ParticleOverlay>()
    internal val movingPointOverlays = mutableListOf<MovingPointOverlay>()

    private var cameraListener: OnCameraChangeListener? = null
    private var myLocationListener: OnMyLocationChangeListener? = null
    internal var infoWindowAdapter: InfoWindowAdapter? = null
    private var animation: CameraAnimation? = null
    private var locationClient: AMapLocationClient? = null
    private var paused = false

    internal val viewWidth get() = view.width.takeIf { it > 0 } ?: 1080
    internal val viewHeight get() = view.height.takeIf { it > 0 } ?: 1920

    /**
     * The style is only kept here; the map is not restyled as AMap's map would be.
     */
    fun setCustomMapStyle(options: CustomMapStyleOptions?) {
        mapStyle = options
    }

    fun setPointToCenter(x: Int, y: Int) {
        centerPoint = x to y
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraListener = listener
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener?) {
        myLocationListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun moveCamera(update: CameraUpdate) {
        stopAnimation()
        cameraPosition = update.target(this)
        val position = cameraPosition
        handler.post {
            cameraListener?.onCameraChange(position)
            cameraListener?.onCameraChangeFinish(position)
        }
    }

    @JvmOverloads
    fun animateCamera(update: CameraUpdate, callback: CancelableCallback? = null) {
        stopAnimation()
        animation = CameraAnimation(cameraPosition, update.target(this), callback).also { handler.post(it) }
    }

    fun stopAnimation() {
        animation?.let {
            animation = null
            handler.removeCallbacks(it)
            it.callback?.onCancel()
        }
    }

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markers.add(it) }

    fun addCircle(options: CircleOptions) = Circle(this, options).also { circles.add(it) }

    fun addPolyline(options: PolylineOptions) = Polyline(this, options).also { polylines.add(it) }

    fun addParticleOverlay(options: ParticleOverlayOptions) = ParticleOverlay(this, options).also { particleOverlays.add(it) }

    /** Removes every marker, circle, polyline and particle overlay. */
    fun clear() {
        markers.clear()
        circles.clear()
        polylines.clear()
        particleOverlays.clear()
    }

    internal fun resume() {
        paused = false
        updateLocation()
    }

    internal fun pause() {
        paused = true
        updateLocation()
    }

    internal fun destroy() {
        stopAnimation()
        isMyLocationEnabled = false
        movingPointOverlays.toList().forEach { it.destroy() }
        handler.removeCallbacksAndMessages(null)
    }

    private fun updateLocation() {
        val on = isMyLocationEnabled && !paused
        if (on && locationClient == null) {
            locationClient = AMapLocationClient(view.context).apply {
                setLocationOption(AMapLocationClientOption().apply { interval = myLocationStyle.intervalMs })
                setLocationListener { location: AMapLocation ->
                    myLocation = location
                    myLocationListener?.onMyLocationChange(location)
                }
                startLocation()
            }
        } else if (!on) {
            locationClient?.onDestroy()
            locationClient = null
        }
    }

    /** A move over [FRAMES] frames, 50 ms apart, each reported as a camera change. */
    private inner class CameraAnimation(val from: CameraPosition, val to: CameraPosition, val callback: CancelableCallback?) : Runnable {
        private var frame = 0

        override fun run() {
            val f = ++frame / FRAMES.toDouble()
            cameraPosition = if (frame >= FRAMES) to else CameraPosition(
                LatLng(from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                    from.target.longitude + (to.target.longitude - from.target.longitude) * f),
                (from.zoom + (to.zoom - from.zoom) * f).toFloat(), to.tilt, to.bearing)
            cameraListener?.onCameraChange(cameraPosition)
            if (frame < FRAMES) {
                handler.postDelayed(this, 50)
                return
            }
            animation = null
            cameraListener?.onCameraChangeFinish(cameraPosition)
            callback?.onFinish()
        }
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location?)
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    private companion object {
        const val FRAMES = 5
    }
}

/**
 * These switches are only stored, so no gesture, control or logo reacts to them here, unlike AMap,
 * where they change the map's controls.
 */
class UiSettings internal constructor() {
    var isZoomControlsEnabled = true
    var isScaleControlsEnabled = false
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var logoPosition = 0
    var logoBottomMargin = 0
    var logoLeftMargin = 0
}
