package com.norvaria.passenger.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Backs a tabbed pager from title and fragment pairs, where each position indexes one pair for
 * both the fragment and its tab title.
 */
class NotificationPagerAdapter(
    supportFragmentManager: FragmentManager,
    private val pagers: List<Pair<String, Fragment>>
): FragmentPagerAdapter(supportFragmentManager) {
    override fun getItem(position: Int): Fragment = pagers[position].second

    override fun getCount(): Int = pagers.size

    override fun getPageTitle(position: Int): CharSequence? = pagers[position].first
}
