/*
 * Shows a screen with a toolbar over two swipeable tabs, each backed by an order fragment.
 * onCreate sets the layout, then the toolbar, then links the tab strip to the pager. The pager's
 * adapter reads the shared pages list for the tab count, each fragment and each title.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : AppCompatActivity(), ToolbarManager {

    // List order sets tab order; each pair holds a tab title and the fragment instance created
    // with the activity.
    private val pages = arrayListOf<Pair<String, Fragment>>(
        "当前行程" to UnfinishedOrderFragment(), "历史行程" to FinishedOrderFragment()
    )

    // Lazy lookup must first run after setContentView, or findViewById finds nothing.
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        // The toolbar's back action behaves like the system back key.
        initToolbar(this, "行程记录") { onBackPressed() }
        initView()
    }

    private fun initView() {
        tab_container.setupWithViewPager(view_pager)
        view_pager.adapter = MyOrderViewPagerAdapter(supportFragmentManager)
    }

    inner class MyOrderViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount() = pages.size

        /**
         * Position runs from 0 to pages.size minus 1, here 0 or 1.
         */
        override fun getItem(position: Int) = pages[position].second

        override fun getPageTitle(position: Int) = pages[position].first
    }
}
