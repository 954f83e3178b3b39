// Stand-in for AMap's map SDK (com.amap.api.maps): marker animations, run by Marker.startAnimation.
package com.amap.api.maps.model.animation

import com.amap.api.maps.model.Marker

abstract class Animation {
    internal var duration = 250L
    internal var listener: AnimationListener? = null

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setAnimationListener(listener: AnimationListener?) {
        this.listener = listener
    }

    /** Sets the marker to the state at [fraction] (0 to 1) of the animation. */
    internal abstract fun apply(marker: Marker, fraction: Float)

    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }
}

class AlphaAnimation(private val fromAlpha: Float, private val toAlpha: Float) : Animation() {
    override fun apply(marker: Marker, fraction: Float) {
        marker.alpha = fromAlpha + (toAlpha - fromAlpha) * fraction
    }
}
