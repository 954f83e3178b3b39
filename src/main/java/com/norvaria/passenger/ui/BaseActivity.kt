/*
 * Gives each screen a base that builds its view model from the class's own type argument and wraps
 * one AMap MapView with shared camera, location and styling helpers. onCreate sets the layout,
 * resolves the view model and then calls the subclass's initUI. A subclass that has a map calls
 * bindMap after the layout is set, and only then do the map helpers act; before that most are
 * silent no-ops. The activity lifecycle callbacks forward to the bound MapView, which the map view
 * needs in order to run.
 */
package com.norvaria.passenger.ui

import android.app.ProgressDialog
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.util.copyToSDCard
import java.io.File
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

abstract class BaseActivity<T : ViewModel> : AppCompatActivity() {

    lateinit var viewModel: T
    /**
     * Kept so that bindMap, which runs after onCreate, can still pass the restored state to
     * MapView.onCreate.
     */
    private var savedInstanceState: Bundle? = null
    var mapView: MapView? = null
    var map: AMap? = null
    /**
     * Set by the first onCameraChange of a movement and cleared by onCameraChangeFinish, so
     * onCameraChangeStart fires once per movement.
     */
    private var isCameraChangeStart = false

    companion object {
        /**
         * Used by moveToMyLocation, and by moveToLatLng when isZoom is true.
         */
        const val ZOOM_LEVEL = 16.8F
    }

    private val myLocationData: MutableLiveData<Location> by lazy {
        MutableLiveData<Location>()
    }

    internal val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage("网络请求中，请稍候...")
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.savedInstanceState = savedInstanceState
        setContentView(layoutResID)

        // Reads the first type argument of the direct superclass, so only a class declared as
        // BaseActivity<SomeViewModel> gets a viewModel; in any other case it stays uninitialized
        // and reading it throws.
        val type = javaClass.genericSuperclass
        if (type is ParameterizedType) {
            val tClass = type.actualTypeArguments[0] as Class<T>
            viewModel = ViewModelProviders.of(this).get(tClass)
        }

        // initUI runs after the layout and viewModel are ready, so subclasses can call bindMap and
        // read viewModel there.
        initUI()
    }

    /**
     * Must be called after setContentView, because it looks the view up by id in the current
     * layout.
     */
    fun bindMap(id: Int) {
        mapView = findViewById(id)
        mapView?.onCreate(savedInstanceState)
        map = mapView?.map
        initMapUI()
    }

    private fun initMapUI() {

        val mapDir = File(filesDir, "map")
        // Copy the custom map style out of the assets, then apply it on the UI thread
        doAsync {
            assets.copyToSDCard("map_style.data", mapDir)
            onComplete {
                map?.let {
                    val mapStyleOptions = CustomMapStyleOptions()
                    mapStyleOptions.isEnable = true
                    // The path is built the same way the copy step above is given mapDir, so the
                    // style points at the copied file.
                    mapStyleOptions.styleDataPath =
                        mapDir.path + File.separator + "map_style.data"
                    it.setCustomMapStyle(mapStyleOptions)
                }
            }
        }

        map?.uiSettings?.apply {
            isZoomControlsEnabled = false
            isScaleControlsEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            logoPosition = 0
            logoBottomMargin = dip(112)
            logoLeftMargin = dip(16)
        }
    }

    fun setMapGesturesEnabled(isEnabled: Boolean) {
        // Throws if bindMap has not set map yet.
        map!!.uiSettings.run {
            isScrollGesturesEnabled = isEnabled
            isZoomGesturesEnabled = isEnabled
        }
    }

    fun enableMyLocation(onMyLocationChange: (Location) -> Unit = {}) {

        val myLocationStyle = MyLocationStyle().run {
            myLocationType(5)
            interval(2000)
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_point))
            anchor(0.5F, 0.5F)
            strokeWidth(0F)
            radiusFillColor(Color.parseColor("#3370a19f"))
            showMyLocation(true)
        }
        map?.myLocationStyle = myLocationStyle
        map?.isMyLocationEnabled = true
        map?.setOnMyLocationChangeListener {

            // A fix whose latitude or longitude is exactly 0.0 is dropped, so
            // PassengerApp.myLocation keeps its last good value.
            if (it == null || it.latitude == 0.0 || it.longitude == 0.0) {
                return@setOnMyLocationChangeListener
            } else {
                // moveToMyLocation reads this shared value, so it centres on the last accepted
                // fix.
                PassengerApp.myLocation = LatLng(it.latitude, it.longitude)
                onMyLocationChange(it)
            }
        }
    }

    fun disableMyLocation() {
        map?.isMyLocationEnabled = false
    }

    fun enableCameraChangeListener(
        onCameraChangeStart: (CameraPosition?) -> Unit = {}, onCameraChangeFinish: (CameraPosition?) -> Unit = {},
        onCameraChange: (CameraPosition?) -> Unit = {}
    ) {
        // Example: change, change, finish gives onCameraChangeStart once, onCameraChange twice and
        // onCameraChangeFinish once, and the flag is cleared for the next movement.
        map?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(p0: CameraPosition?) {
                if (isCameraChangeStart) {
                    isCameraChangeStart = false
                }
                onCameraChangeFinish(p0)
            }

            override fun onCameraChange(p0: CameraPosition?) {
                if (!isCameraChangeStart) {
                    isCameraChangeStart = true
                    onCameraChangeStart(p0)
                }
                onCameraChange(p0)
            }

        })
    }

    fun resetMapCenter(bottomHeight: Int) {
        // Posted so that width and top are read after layout. Example: width 1080, top 0,
        // bottomHeight 1400 sets the centre point to (540, 700).
        mapView?.post {
            val x = mapView!!.width / 2
            val y = (bottomHeight - mapView!!.top) / 2
            map?.setPointToCenter(x, y)
        }
    }

    fun moveToMyLocation(isAnimate: Boolean = true) {
        if (isAnimate) {
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    PassengerApp.myLocation,
                    ZOOM_LEVEL
                )
            )
        } else {
            map?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    PassengerApp.myLocation,
                    ZOOM_LEVEL
                )
            )
        }
    }

    fun moveToLatLng(latLng: LatLng, isZoom: Boolean = true) {

        val update = if (isZoom) {
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                ZOOM_LEVEL
            )
        } else {
            CameraUpdateFactory.newLatLng(latLng)
        }

        map?.animateCamera(update)
    }

    fun moveToLatLngBounds(points: Array<LatLng>, bottomPadding: Int) {

        val builder = LatLngBounds.builder()

        points.forEach { builder.include(it) }

        // The camera moves 100 ms later with 200 px padding on every side plus bottomPadding at
        // the bottom. Example: bottomPadding 300 gives 500 px at the bottom.
        mapView?.postDelayed({
            val update = CameraUpdateFactory.newLatLngBoundsRect(
                builder.build(),
                200, 200, 200, bottomPadding + 200
            )
            map?.animateCamera(update)
        }, 100)
    }

    abstract val layoutResID: Int

    abstract fun initUI()

    /**
     * Each lifecycle callback forwards to the MapView after the superclass call, and each forward
     * is skipped when no map was bound.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }
}
