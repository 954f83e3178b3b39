/*
 * Builds the message center screen: a toolbar whose back action calls onBackPressed, and a tab
 * strip linked to a view pager whose pages come from pagers. The tab listener restyles titles as
 * selection changes, and it is registered before the pager and its adapter are attached.
 */
package com.norvaria.passenger.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.ui.adapter.NotificationPagerAdapter
import com.google.android.material.tabs.TabLayout

import org.jetbrains.anko.append

class MessageActivity : AppCompatActivity(), ToolbarManager {
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    /**
     * Each pair gives one tab's title and its page fragment, so one entry yields one tab.
     */
    private var pagers: ArrayList<Pair<String, NotificationFragment>> = arrayListOf("通知" to NotificationFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initToolbar(this, "消息中心") { onBackPressed() }
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val builder = SpannableStringBuilder()
                // toString drops the spans from any earlier restyle, so bold at 14 dip replaces
                // the old styling rather than stacking on it.
                builder.append(tab?.text.toString(), StyleSpan(Typeface.BOLD), AbsoluteSizeSpan(14, true))
                tab?.text = builder
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val builder = SpannableStringBuilder()
                // Rebuilt without the bold span and at 13 dip, so a deselected tab is plain text
                // one step smaller than the selected one.
                builder.append(tab?.text.toString(), AbsoluteSizeSpan(13, true))
                tab?.text = builder
            }

        })
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
        findViewById<ViewPager>(R.id.view_pager).adapter = NotificationPagerAdapter(supportFragmentManager, pagers)
    }
}
