/*
 * Single LiveData holding the active network info, or null when there is none. It is updated from
 * connectivity-change broadcasts only while it has active observers.
 */
package com.norvaria.passenger.livedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.lifecycle.LiveData

/**
 * 当前可用的网络，没有网络时为null，网络变化时更新
 */
class NetworkLiveData private constructor(private val context: Context) : LiveData<NetworkInfo?>() {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // activeNetworkInfo is null when there is no default network, which serves as the
            // no-network value.
            value = connectivityManager.activeNetworkInfo
        }
    }

    override fun onActive() {
        // Unlike GpsLiveData, no value is read here. The value changes only when the receiver gets
        // a broadcast.
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    companion object {
        private var instance: NetworkLiveData? = null

        fun getInstance(context: Context): NetworkLiveData =
            instance ?: NetworkLiveData(context.applicationContext).also { instance = it }
    }
}
