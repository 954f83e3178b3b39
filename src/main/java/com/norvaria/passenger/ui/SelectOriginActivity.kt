/*
 * Lets the passenger pick a pickup point in two ways: by dragging a map under a fixed center
 * marker, or by choosing a place or city in SelectAddActivity. startPoi holds the current choice.
 * It starts from the launching intent, is replaced by a reverse-geocode lookup each time the
 * camera stops, and is returned with RESULT_OK on confirm. When a place comes back from
 * SelectAddActivity, allowChangeStart is cleared so the camera move to that place keeps its chosen
 * title and address instead of overwriting them with a fresh lookup.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.services.core.LatLonPoint
import com.norvaria.passenger.R
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.util.convert2LatLng
import com.norvaria.passenger.util.convert2LatLonPoint
import com.norvaria.passenger.util.convert2String
import com.norvaria.passenger.viewmodel.SelectOriginViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

class SelectOriginActivity : BaseActivity<SelectOriginViewModel>() {

    private lateinit var startPoi: PoiInfo
    private var isFirstLoc: Boolean = true
    /**
     * False only between a selection coming back from SelectAddActivity and the next camera stop,
     * which resets it to true.
     */
    private var allowChangeStart: Boolean = true

    override fun initUI() {
        bindMap(R.id.map)

        startPoi = intent.getParcelableExtra<PoiInfo>("start_poi_info")

        // City name without trailing "市" characters
        findViewById<TextView>(R.id.tv_current_city).text =
            startPoi.city.run {
                // Trims trailing 市 characters. endIndex starts at 0 and is set just past the last
                // other character found from the end, so "AB市" gives index 2 and "AB". If every
                // character is 市, or the name is empty, the result is empty.
                var endIndex = "市".lastIndex
                var loop = true
                for (i in this.indices.reversed()) {
                    if (this[i].toString() != "市") {
                        endIndex = i + 1
                        loop = false
                    }
                    if (!loop) break
                }
                this.substring(0, endIndex)
            }
        moveToLatLng(startPoi.point.convert2LatLng())
        enableMyLocation { }
        enableCameraChangeListener(
            ::onCameraChangeStart,
            ::onCameraChangeFinish
        )

        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val intent = Intent().apply {
                putExtra("start_poi_info", startPoi)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<View>(R.id.tv_current_city).setOnClickListener {
            val intent = Intent(
                this,
                SelectAddActivity::class.java
            ).apply {
                // Both launches share request code 1, so onActivityResult handles a city-first
                // pick and a direct place pick the same way.
                putExtra("request_type", SelectAddActivity.TYPE_SELECT_START_CITY_FIRST)
                putExtra("start_poi_info", startPoi)
            }
            startActivityForResult(intent, 1)
            overridePendingTransition(
                R.anim.push_bottom_in,
                R.anim.no_anim
            )
        }

        findViewById<View>(R.id.tv_from_where).setOnClickListener {
            val intent = Intent(
                this,
                SelectAddActivity::class.java
            ).apply {
                putExtra("request_type", SelectAddActivity.TYPE_SELECT_START)
                putExtra("start_poi_info", startPoi)
            }
            startActivityForResult(intent, 1)
            overridePendingTransition(
                R.anim.push_bottom_in,
                R.anim.no_anim
            )
        }

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
            moveToMyLocation(true)
        }
    }

    /**
     * Plays the 0.2 to 0.4 segment of the center marker animation while the map moves, and hides
     * the info window with a transition.
     */
    private fun onCameraChangeStart(curr: CameraPosition?) {
        // 显示加载定位图标
        findViewById<TextView>(R.id.tv_curr_loc).text =
            getString(R.string.loading_location)
        findViewById<LottieAnimationView>(R.id.lottie_center_mark).apply {
            setMinAndMaxProgress(0.2F, 0.4F)
            playAnimation()
        }
        TransitionManager.beginDelayedTransition(findViewById(R.id.map_container))
        findViewById<View>(R.id.info_window).visibility = View.GONE
    }

    private fun onCameraChangeFinish(curr: CameraPosition?) {
        // 显示上车点和定位信息
        findViewById<LottieAnimationView>(R.id.lottie_center_mark).apply {
            // Continues the marker animation from where the start segment stopped.
            setMinAndMaxProgress(0.4F, 1F)
            playAnimation()
        }
        TransitionManager.beginDelayedTransition(findViewById(R.id.map_container))
        findViewById<View>(R.id.info_window).visibility = View.VISIBLE
        // While allowed, each camera stop replaces startPoi with the reverse-geocoded point under
        // the map center; curr is required to be non-null here.
        if (allowChangeStart)
            getAddressByPosition(curr!!.target.convert2LatLonPoint()) {
                findViewById<TextView>(R.id.tv_curr_loc).text = it.title
                findViewById<TextView>(R.id.tv_current_city).text = it.city
                startPoi = it
            }
        else {
            // Skips the lookup once, for the move made after a selection, and shows the selected
            // place instead.
            allowChangeStart = true
            findViewById<TextView>(R.id.tv_curr_loc).text = startPoi.title
            findViewById<TextView>(R.id.tv_current_city).text = startPoi.city
        }
    }

    private fun getAddressByPosition(point: LatLonPoint, block: (PoiInfo) -> Unit) {
        // Nothing reaches block when the response, its regeocode address or its POI list is null.
        viewModel.getAddressByPosition(point).observe(this, Observer { resp ->
            resp?.regeocodeAddress?.let { address ->
                address.pois?.let { pois ->
                    val info = if (pois.isNotEmpty()) {
                        val poi = pois[0]
                        PoiInfo(
                            address.province,
                            address.city,
                            address.district,
                            poi.title,
                            poi.snippet,
                            point.convert2String()
                        )
                    } else
                        PoiInfo(
                            address.province,
                            address.city,
                            address.district,
                            address.formatAddress,
                            null,
                            point.convert2String()
                        )
                    block(info)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results leave startPoi unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        when (requestCode) {
            1 -> {
                // 选定起点后
                val info = data.getParcelableExtra<PoiInfo>("start_poi_info")!!
                val point = info.point.convert2LatLonPoint()
                getAddressByPosition(point) {
                    it.title = info.title
                    it.address = info.address
                    startPoi = it
                    // Cleared before moving the camera so the camera stop that follows does not
                    // overwrite this selection.
                    allowChangeStart = false
                    moveToLatLng(point.convert2LatLng())
                }
            }
        }
    }

    override val layoutResID: Int
        get() = R.layout.activity_select_origin
}
