/*
 * Updates the gift pocket animations in the main activity from a status string received as a
 * lifecycle Observer. Three codes have their own branch, and every other value, null included,
 * takes the fallback. Every branch but "00" restarts the pocket loop, hides the clicked animation
 * and shows a toast. "00" shows an alert instead and hides the clicked animation only when the
 * dialog closes. Views are looked up through the activity on each call, so its layout must contain
 * these ids.
 */
package com.norvaria.passenger.ui

import android.content.DialogInterface
import android.view.View

import androidx.lifecycle.Observer
import androidx.transition.TransitionManager

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.norvaria.passenger.R
import com.norvaria.passenger.util.myToast

import org.jetbrains.anko.alert

// Shows the outcome of a gift pack claim based on the returned status code
class StatusObserver(private val activity: MainActivity) : Observer<String> {
    /**
     * Codes match only as exact strings; null matches no branch and lands in else.
     */
    override fun onChanged(t: String?) {
        when (t) {
            "27" -> {
                // Starting the delayed transition before the visibility changes lets the container
                // animate the show and hide instead of jumping.
                TransitionManager.beginDelayedTransition(activity.findViewById(R.id.fl_container))
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).visibility = View.VISIBLE
                // Playback is limited to the 0.6–0.9 span of the animation, and with infinite
                // restart at speed 0.22 that segment loops slowly without end.
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).setMinAndMaxProgress(0.6f, 0.9f)
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).repeatCount = LottieDrawable.INFINITE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).repeatMode =
                    LottieDrawable.RESTART
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).speed = 0.22f
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).playAnimation()
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).visibility = View.GONE
                // Hiding alone would leave the clicked animation running, so it is also cancelled.
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).cancelAnimation()
                activity.myToast("不在活动时间内")
            }
            "00" -> {
                // The dismiss listener is attached to the dialog returned by show, so it runs
                // however the dialog closes, including through the OK button.
                activity.alert("礼包已发送至指定手机号，请至\"钱包\"查看", "温馨提示") { positiveButton(android.R.string.ok) {} }
                    .show()
                    .setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            // Unlike the other branches, the pocket loop is not restarted here;
                            // only the clicked animation is hidden.
                            TransitionManager.beginDelayedTransition(activity.findViewById(R.id.fl_container))
                            activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).visibility =
                                View.GONE
                            activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked)
                                .cancelAnimation()
                        }
                    })
            }
            "07" -> {
                // Same reset as the "27" branch; only the toast text differs.
                TransitionManager.beginDelayedTransition(activity.findViewById(R.id.fl_container))
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).visibility = View.VISIBLE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).setMinAndMaxProgress(0.6f, 0.9f)
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).repeatCount = LottieDrawable.INFINITE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).repeatMode =
                    LottieDrawable.RESTART
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).speed = 0.22f
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).playAnimation()
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).visibility = View.GONE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).cancelAnimation()
                activity.myToast("该区域暂未发放礼包")
            }
            else -> {
                // The unmatched code is printed to standard output before the same reset runs.
                println("MainActivity.initUI $t")
                TransitionManager.beginDelayedTransition(activity.findViewById(R.id.fl_container))
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).visibility = View.VISIBLE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).setMinAndMaxProgress(0.6f, 0.9f)
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).repeatCount = LottieDrawable.INFINITE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).repeatMode =
                    LottieDrawable.RESTART
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).speed = 0.22f
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket).playAnimation()
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).visibility = View.GONE
                activity.findViewById<LottieAnimationView>(R.id.lav_pocket_clicked).cancelAnimation()
                activity.myToast("领取失败")
            }
        }
    }
}
