/*
 * Timer task that shows how long the driver has waited at pickup. The count goes up by one per run
 * from arrivedTime, and the first run shows that starting value.
 */
package com.norvaria.passenger.ui

import android.widget.TextView

import com.norvaria.passenger.R
import com.norvaria.passenger.util.formatTime

import java.util.TimerTask

internal class ReachedStartTimerTask(private val activity: TripActivity, private var arrivedTime: Long) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.findViewById<TextView>(R.id.tv_state_subtitle).text = "司机已等待${arrivedTime.formatTime()}，请尽快上车"
            arrivedTime += 1
        }
    }
}
