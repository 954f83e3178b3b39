/*
 * Reacts to location-service on/off updates for MainActivity. When on, it closes any GPS prompt
 * and refreshes the UI unless hasUpdateUI is set. When off, it shows an alert whose button opens
 * GPS settings.
 */
package com.norvaria.passenger.ui

import androidx.lifecycle.Observer
import org.jetbrains.anko.alert

class GpsStatusObserver(private val activity: MainActivity) : Observer<Boolean> {
    override fun onChanged(isOpened: Boolean?) {
        // A null value throws here, so the source must emit true or false.
        if (isOpened!!) {
            activity.gpsDialog?.dismiss()

            if (!activity.hasUpdateUI) {
                activity.updateUI()
            }
        } else {
            // The shown dialog is kept in gpsDialog so a later "on" update can dismiss it.
            activity.gpsDialog = activity.alert("请打开定位服务以提高定位准确度，否则您可能无法正常使用本软件.", "系统定位服务已关闭") {
                positiveButton("去开启") {
                    activity.openGPSSettings()
                }
            }.show()
        }
    }
}
