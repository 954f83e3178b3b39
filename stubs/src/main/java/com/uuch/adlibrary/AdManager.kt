// Stand-in for com.uuch.adlibrary: a full-screen dialog showing the given ads as swipeable image pages
// (images loaded with Glide) over a tinted back view, with a close button below; image and close
// clicks go to the listeners set.
package com.uuch.adlibrary

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.uuch.adlibrary.bean.AdInfo

class AdManager(private val context: Activity, private val adInfos: List<AdInfo>) {
    interface OnImageClickListener {
        fun onImageClick(view: View?, info: AdInfo?)
    }

    private var dialog: Dialog? = null
    private var overScreen = true
    private var pageTransformer: ViewPager.PageTransformer? = null
    private var padding = 44
    private var widthPerHeight = 0.75f
    private var backViewColor = Color.parseColor("#bf000000")
    private var animBackViewTransparent = false
    private var dialogCloseable = true
    private var bounciness = 8.0
    private var speed = 12.0
    private var onImageClickListener: OnImageClickListener? = null
    private var onCloseClickListener: View.OnClickListener? = null

    /** Whether the dialog also covers the status bar. */
    fun setOverScreen(overScreen: Boolean) = apply { this.overScreen = overScreen }
    fun setPageTransformer(transformer: ViewPager.PageTransformer) = apply { pageTransformer = transformer }
    /** Side margin of the pages in dp. */
    fun setPadding(padding: Int) = apply { this.padding = padding }
    fun setWidthPerHeight(widthPerHeight: Float) = apply { this.widthPerHeight = widthPerHeight }
    fun setBackViewColor(color: Int) = apply { backViewColor = color }
    /** Whether the back view fades in with the pages (otherwise it is tinted at once). */
    fun setAnimBackViewTransparent(transparent: Boolean) = apply { animBackViewTransparent = transparent }
    /** Whether Back closes the dialog. */
    fun setDialogCloseable(closeable: Boolean) = apply { dialogCloseable = closeable }
    /** Overshoot of the entry animation. */
    fun setBounciness(bounciness: Double) = apply { this.bounciness = bounciness }
    /** Speed of the entry animation; higher is faster. */
    fun setSpeed(speed: Double) = apply { this.speed = speed }
    fun setOnImageClickListener(listener: OnImageClickListener) = apply { onImageClickListener = listener }
    /** Without one, the close button dismisses the dialog. */
    fun setOnCloseClickListener(listener: View.OnClickListener) = apply { onCloseClickListener = listener }

    /** animType is taken as a hint only: the pages always scale in from the centre. */
    fun showAdDialog(animType: Int) {
        val density = context.resources.displayMetrics.density
        val pageWidth = context.resources.displayMetrics.widthPixels - (2 * padding * density).toInt()
        val root = FrameLayout(context).apply { setBackgroundColor(backViewColor) }
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val pager = ViewPager(context).apply {
            adapter = Pages()
            pageTransformer?.let { setPageTransformer(true, it) }
        }
        column.addView(pager, LinearLayout.LayoutParams(pageWidth, (pageWidth / widthPerHeight).toInt()))
        val close = TextView(context).apply {
            text = "\u2715"
            textSize = 24f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setOnClickListener(onCloseClickListener ?: View.OnClickListener { dismissAdDialog() })
        }
        column.addView(close, LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()).apply {
            topMargin = (16 * density).toInt()
        })
        root.addView(column, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))

        // This stub shows the pages in a Dialog with its own window, whereas the library lays its
        // ad view over the activity's own window.
        dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
            setContentView(root, ViewGroup.LayoutParams(-1, -1))
            setCancelable(dialogCloseable)
            if (overScreen) window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
        // Speed sets a fixed duration in this stub (the default 12 gives 4000 / 12 = 333 ms) and
        // bounciness sets the overshoot tension, whereas the library drives the entry with a
        // spring built from both values.
        val duration = (4000 / speed.coerceAtLeast(1.0)).toLong()
        column.scaleX = 0.3f
        column.scaleY = 0.3f
        column.animate().scaleX(1f).scaleY(1f).setDuration(duration)
            .setInterpolator(OvershootInterpolator(bounciness.toFloat())).start()
        if (animBackViewTransparent) {
            root.alpha = 0f
            root.animate().alpha(1f).setDuration(duration).start()
        }
    }

    fun dismissAdDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = adInfos.size
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val info = adInfos[position]
            val image = ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                setOnClickListener { onImageClickListener?.onImageClick(it, info) }
            }
            Glide.with(context).load(info.activityImg).into(image)
            container.addView(image, ViewGroup.LayoutParams(-1, -1))
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
