/*
 * Shows an account's spending and income details as two swipeable tabs. Each tab is a fragment
 * paired with its title in pages, and a pager adapter serves those pairs by position. onCreate
 * sets the layout first, because the lazy toolbar and the tab views are looked up from it. It then
 * hands the BalanceModel passed in the intent to the ViewModel, sets up the toolbar and connects
 * the tabs to the pager.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.BalanceModel
import com.norvaria.passenger.viewmodel.CapitalDetailsViewModel
import com.google.android.material.tabs.TabLayout

class CapitalDetailsActivity : AppCompatActivity(), ToolbarManager {

    private lateinit var viewModel: CapitalDetailsViewModel

    companion object {
        const val CAPITAL_DATA = "capital_data"
    }

    /**
     * Resolved on first access, which comes after setContentView through initToolbar.
     */
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    /**
     * The fragments are built once with the activity, and getItem hands back these same instances
     * each time it is asked.
     */
    private val pages: ArrayList<Pair<String, Fragment>> =
            arrayListOf(
                    Pair("支出明细",ConsumptionFragment()),
                    Pair("收入明细",RechargeFragment()))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capital_details)
        // ViewModelProviders.of(this) returns the same ViewModel across configuration changes, so
        // setCapitalData runs again on each onCreate with the same intent extra.
        viewModel =
                ViewModelProviders.of(this).get(CapitalDetailsViewModel::class.java)
                        .apply { setCapitalData(intent.getParcelableExtra<BalanceModel>(CAPITAL_DATA)) }
        initToolbar(this, title = "账户明细",
                navigationClick = { onBackPressed() })

        initView()
    }

    private fun initView() {
        // The TabLayout is linked before the adapter exists; the listener that setupWithViewPager
        // registers picks up the adapter set on the next line and builds the tab titles from
        // getPageTitle.
        findViewById<TabLayout>(R.id.tab_container).setupWithViewPager(findViewById(R.id.view_pager))
        findViewById<ViewPager>(R.id.view_pager).adapter = CapitalDetailsPagerAdapter(supportFragmentManager)
    }

    inner class CapitalDetailsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int) = pages[position].second
        override fun getCount() = pages.size
        override fun getPageTitle(position: Int): CharSequence? = pages[position].first
    }
}
