/*
 * Wraps an AMap location client as a process-wide LiveData that receives a single high-accuracy
 * fix with address each time requestLocation is called.
 */
package com.norvaria.passenger.manager

import android.content.Context
import androidx.lifecycle.LiveData
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption

class LocationManager private constructor(private val context: Context) : LiveData<AMapLocation>() {
    companion object {
        private var instance: LocationManager? = null

        @JvmStatic
        fun get(context: Context) = instance ?: synchronized(this) { instance ?: LocationManager(context).also { instance = it } }
    }

    private var client: AMapLocationClient? = null

    fun requestLocation(): LiveData<AMapLocation> {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mOption.isOnceLocation = true
        mOption.isOnceLocationLatest = true
        mOption.isNeedAddress = true
        // Destroys any previous client so only one request runs at a time.
        client?.onDestroy()
        client = AMapLocationClient(context).apply {
            setLocationOption(mOption)
            setLocationListener {
                // Each listener result is published to observers as received.
                value = it
            }
            startLocation()
        }
        // Returns this so the caller can observe the same LiveData it just triggered.
        return this
    }
}
