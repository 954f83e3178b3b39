/*
 * Draws a location marker on an AMap map as two concentric translucent circles of the same radius
 * and pulses the outer one. addCircle adds both circles and starts a Timer task every 30 ms that
 * grows the spread circle's radius linearly from r to about 3r over two durations, then restarts.
 * The start time in `start` is shared between scaleCircle and the task on the timer thread.
 * removeCircle stops the task and the Timer and takes both circles off the map.
 */
package com.norvaria.passenger.overlay

import android.graphics.Color
import android.os.SystemClock
import android.view.animation.CycleInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng

import java.util.Timer
import java.util.TimerTask

/**
 * Description：地图定位点扩散
 */
class CircleMarker {

    /**
     * Kept so removeCircle can cancel the running task; null before addCircle and after
     * removeCircle.
     */
    private var mTimerTask: TimerTask? = null
    private val cycleInterpolator: Interpolator = CycleInterpolator(1.0f)
    private val linearInterpolator: Interpolator = LinearInterpolator()

    private val mTimer = Timer()
    /**
     * Uptime in ms when the current pulse began; written by scaleCircle and reset by CircleTask.
     */
    private var start: Long = 0
    private var accuracyCircle: Circle? = null
    private var spreadCircle: Circle? = null

    /**
     * @param accuracy 半径
     */
    fun addCircle(aMap: AMap, position: LatLng, accuracy: Double = 500.toDouble()) {

        // Both circles share centre and radius. `accuracyCircle` stays fixed and only `spreadCircle`
        // is animated.
        accuracyCircle = aMap.addCircle(CircleOptions().center(position)
                .fillColor(Color.argb(100, 255, 218, 185))
                .radius(accuracy).strokeColor(Color.argb(255, 255, 228, 185)).strokeWidth(5f))

        spreadCircle = aMap.addCircle(CircleOptions().center(position)
                .fillColor(Color.argb(70, 255, 218, 185))
                .radius(accuracy).strokeColor(Color.argb(255, 255, 228, 185)).strokeWidth(0f))
        scaleCircle(spreadCircle!!)
    }

    /**
     * Sets the start time before scheduling so the first tick sees elapsed near 0; a 30 ms period
     * gives about 33 radius updates per second.
     */
    private fun scaleCircle(circle: Circle) {
        start = SystemClock.uptimeMillis()
        val task = CircleTask(circle, 1000)
        mTimerTask = task
        mTimer.schedule(task, 0, 30)
    }

    /**
     * Cancels the task, then the Timer, which ends its thread, then removes the circles; the ?.
     * calls do nothing if addCircle never ran.
     */
    fun removeCircle() {
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
        try {
            mTimer.cancel()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        accuracyCircle?.remove()
        spreadCircle?.remove()
    }

    private inner class CircleTask(private val circle: Circle, rate: Long) : TimerTask() {
        /**
         * 半径
         */
        private val r: Double = circle.radius

        /**
         * Milliseconds per unit of t; init replaces this with rate when rate is positive.
         */
        private var duration: Long = 1000
        override fun run() {
            // The catch keeps an exception from ending the Timer, so ticking continues after an
            // error.
            try {
                // Example with r=500 and duration 1000: 500 ms gives t=0.5, interpolation 0.5,
                // radius 750; 2000 ms gives radius 1500.
                val elapsed = SystemClock.uptimeMillis() - start
                val t = elapsed / duration.toFloat()
                val interpolator = linearInterpolator.getInterpolation(t)
                val radius = r * (interpolator + 1)
                circle.radius = radius
                // Past t=2 (radius just over 3r) start resets, so the next tick returns near r and
                // the pulse repeats.
                if (t > 2) {
                    start = SystemClock.uptimeMillis()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }

        init {
            if (rate > 0) {
                this.duration = rate
            }
        }
    }
}
