/*
 * Drives MainActivity's pocket animations from an integer status. Only status 0 has an effect: it
 * swaps the idle animation view for the clicked one, plays it and installs click handlers on both.
 * Any other value, including null, leaves the views untouched.
 */
package com.norvaria.passenger.ui

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.util.setOnClickListenerWithDelay

class PocketObserver(private val activity: MainActivity) : Observer<Int> {
    override fun onChanged(status: Int?) {
        when (status) {
            0 -> {
                // The idle view is hidden at once, so its click handler below fires only if that
                // view is made visible again.
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).visibility = View.GONE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).visibility = View.VISIBLE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).playAnimation()

                // Clicking the clicked-state animation asks the view model for a coupon.
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).setOnClickListenerWithDelay {
                    activity.viewModel.getCoupon()
                }
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).setOnClickListenerWithDelay {
                    // Starting a delayed transition on the container before changing visibility
                    // animates the swap instead of snapping it.
                    TransitionManager.beginDelayedTransition(activity.findViewById<FrameLayout>(R.id.fl_container))
                    activity.findViewById<LottieAnimationView>(R.id.lav_pocket).visibility = View.GONE
                    activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).visibility = View.VISIBLE
                }
            }
        }
    }
}
