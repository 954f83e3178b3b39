/*
 * Reports when the soft keyboard appears or disappears by watching how the visible window height
 * changes on each global layout pass of the activity's first content child. Callers obtain an
 * instance through assistActivity and then set a listener. Any event that fires before a listener
 * is set goes to the default empty lambda.
 */
package com.norvaria.passenger.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * 监听软键盘显示/隐藏状态的变化
 */
class SoftKeyboardUtil private constructor(activity: Activity){

    companion object {
        fun assistActivity(activity: Activity) : SoftKeyboardUtil {
            return SoftKeyboardUtil(activity)
        }
    }

    private val mContentView : View

    private var onSoftInputSwitchListener : (isShow : Boolean) -> Unit = {}


    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // Requires the content frame to already hold a child, so this must be created after
        // setContentView.
        mContentView = content.getChildAt(0)
        mContentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val usableHeight = computeUsableHeight()
                if (usableHeight != lastUsableHeight) {
                    // A taller visible area means the keyboard closed. For example, a change from
                    // 1400 to 2200 reports false, and a change back to 1400 reports true.
                    if (usableHeight > lastUsableHeight) {
                        onSoftInputSwitchListener(false)
                    } else {
                        onSoftInputSwitchListener(true)
                    }
                    lastUsableHeight = usableHeight
                }
            }
        })

    }


    /**
     * Starts at 0, so the first layout pass with any positive height reports false.
     */
    private var lastUsableHeight = 0
    private fun computeUsableHeight() : Int{
        val rect = Rect()
        // The visible display frame leaves out the area that the keyboard covers.
        mContentView.getWindowVisibleDisplayFrame(rect)
        return rect.bottom - rect.top
    }

    fun setOnSoftInputSwitchListener(listener: (isShow : Boolean) -> Unit) {
        onSoftInputSwitchListener = listener
    }
}
