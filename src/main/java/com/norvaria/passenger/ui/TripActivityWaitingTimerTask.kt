/*
 * Timer task that counts down to automatic order cancellation. On the UI thread it shows the
 * remaining time in the accent colour, followed by the cancellation notice.
 */
package com.norvaria.passenger.ui

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.norvaria.passenger.R
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.formatTime

import org.jetbrains.anko.append

import java.util.TimerTask

internal class WaitingTimerTask(private val activity: TripActivity, private var cancelTime: Long): TimerTask() {

    override fun run() {
        activity.runOnUiThread {
            activity.findViewById<TextView>(R.id.tv_state_subtitle).text =
                    SpannableStringBuilder().apply {
                        append(cancelTime.formatTime(), ForegroundColorSpan(activity.color(R.color.colorAccent)))
                        // For order type 6 the notice adds the not-yet-dispatched wording.
                        append("后${if (activity.currentOrderType == 6) "未派单" else ""}，订单将自动取消")
                    }
            // Decremented after each display, so the first run shows the starting value.
            cancelTime -= 1
        }
    }
}
