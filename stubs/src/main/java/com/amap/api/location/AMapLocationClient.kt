// Stand-in for AMap's location SDK (com.amap.api.location): a device stand-in that reports the Android
// LocationManager's last known fix (GPS or network; a test or the start sets it), taken as GCJ-02, with
// its area filled from the nearest place of the places data file; with no fix it reports error 12.
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class AMapLocation(provider: String) : Location(provider) {
    /** 0 for a fix; 12 when the device has no fix (or no location permission) */
    var errorCode = 0
    var errorInfo = "success"
    var province = ""
    var city = ""
    var district = ""
    var cityCode = ""
    var adCode = ""
    var address = ""
    var poiName = ""
}

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isOnceLocation = false
    var isOnceLocationLatest = false
    var isNeedAddress = true
    /** milliseconds between two fixes unless [isOnceLocation] */
    var interval = 2000L
}

class AMapLocationClient(context: Context) {

    private val context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var started = false

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        stopLocation()
        started = true
        handler.post(tick)
    }

    fun stopLocation() {
        started = false
        handler.removeCallbacks(tick)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private val tick: Runnable = object : Runnable {
        override fun run() {
            if (!started) return
            val location = locate()
            if (option.isOnceLocation) started = false
            else handler.postDelayed(this, option.interval.coerceAtLeast(1000))
            listener?.onLocationChanged(location)
        }
    }

    private fun locate(): AMapLocation {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        if (fix == null) return AMapLocation("lbs").apply {
            errorCode = 12
            errorInfo = "no location fix"
            time = System.currentTimeMillis()
        }
        return AMapLocation(fix.provider ?: "lbs").apply {
            set(fix)
            if (option.isNeedAddress) {
                val place = Places.nearest(LatLonPoint(latitude, longitude))
                province = place.city.province
                city = place.city.name
                district = place.district
                cityCode = place.city.cityCode
                adCode = place.adCode
                address = place.formatAddress()
                poiName = place.name
            }
        }
    }
}
