/*
 * Single LiveData reporting whether the system GPS provider is enabled. While it has active
 * observers, it listens for provider-change broadcasts and re-reads the provider state on each
 * one. Becoming active also sets the current state at once.
 */
package com.norvaria.passenger.livedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData

/**
 * 系统GPS定位服务是否开启，开关变化时更新
 */
class GpsLiveData private constructor(private val context: Context) : LiveData<Boolean>() {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    override fun onActive() {
        // Read before registering, so new observers get a value even if no broadcast arrives.
        value = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onInactive() {
        // Pairs with the registration in onActive, so each active period registers once and
        // unregisters once.
        context.unregisterReceiver(receiver)
    }

    companion object {
        private var instance: GpsLiveData? = null

        fun getInstance(context: Context): GpsLiveData =
            instance ?: GpsLiveData(context.applicationContext).also { instance = it }
    }
}
