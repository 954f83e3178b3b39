/*
 * Starts a location request when the ViewModel is built and hands out that one LiveData from
 * getLocation, so every caller shares the same result.
 */
package com.norvaria.passenger.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.amap.api.location.AMapLocation
import com.norvaria.passenger.manager.LocationManager

class SecurityCenterViewModel(app: Application):AndroidViewModel(app) {
    private val location = LocationManager.get(getApplication<Application>()).requestLocation()
    fun getLocation():LiveData<AMapLocation>{
        return location
    }

}
