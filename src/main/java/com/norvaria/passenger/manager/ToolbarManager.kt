/*
 * Default behaviour for screens owning a Toolbar inside an AppBarLayout: setup as the support
 * action bar with a custom title view, background and elevation, plus hiding on scroll-down and
 * showing on scroll-up of a RecyclerView. Implementers supply only toolbar.
 */
package com.norvaria.passenger.manager

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.R
import com.norvaria.passenger.util.color
import com.google.android.material.appbar.AppBarLayout
import org.jetbrains.anko.backgroundColor

/**
 * 管理Activity各种顶部工具栏
 */


interface ToolbarManager {
    val toolbar: Toolbar

    /**
     * 绑定滑动
     */
    fun attachToScroll(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A positive dy hides; zero or negative shows, so a callback reporting dy 0 brings
                // the toolbar back.
                if (dy > 0) toolbar.slideExit() else toolbar.slideEnter()
            }
        })
    }

    /**
     * Requires a TextView with id toolbar_title inside the toolbar and an AppBarLayout as its
     * direct parent, otherwise the lookup or cast fails.
     */
    fun initToolbar(activity: AppCompatActivity, title: String = "", isElevation: Boolean = false, isTransparent: Boolean = false, navigationClick: () -> Unit = {}) {
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            navigationClick()
        }
        // The built-in title is hidden because the text goes into toolbar_title instead.
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = title
        toolbar.backgroundColor = if (isTransparent) Color.TRANSPARENT else toolbar.context.color(R.color.colorPrimary)
        val appBar = toolbar.parent as AppBarLayout
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // Elevation is only cleared, never set, so isElevation true keeps whatever the layout
            // defines.
            if (!isElevation){
                appBar.targetElevation = 0F
            }
        }
    }

    fun View.slideExit() {
        // Starts only from the fully shown position, so repeated scroll events don't restart the
        // animation; it moves up by the view's own height.
        if (translationY == 0F) animate().translationY(-height.toFloat())
    }

    fun View.slideEnter() {
        // Any negative offset, including one partway through an exit, starts the return.
        if (translationY < 0F)
            animate().translationY(0F)
    }
}
