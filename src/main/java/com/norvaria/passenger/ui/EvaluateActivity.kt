/*
 * Hosts the order-rating screens for one order. The launching intent's page extra picks either
 * EvaluateFragment or EvaluatedFragment, and a matching toolbar title whose back arrow calls
 * onBackPressed. The order id extra is passed unchanged to the chosen fragment.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import kotlinx.android.synthetic.main.activity_comment.*

class EvaluateActivity : AppCompatActivity(), ToolbarManager {
    // Resolved lazily, so it must first be read after setContentView has inflated view_toolbar.
    override val toolbar: Toolbar by lazy {
        view_toolbar
    }

    companion object {
        const val PAGE = "page"
        const val PAGE_EVALUATE = 0
        const val PAGE_EVALUATED = 1
        const val ORDER_ID = "order_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        initView()
    }

    private fun initView() {
        // A missing page extra falls back to PAGE_EVALUATE. Any value other than 0 or 1 matches no
        // branch, which leaves no toolbar setup and an empty container.
        val pageType = intent.getIntExtra(PAGE, PAGE_EVALUATE)
        val orderId = intent.getStringExtra(ORDER_ID)

        when (pageType) {
            PAGE_EVALUATE -> {
                initToolbar(this, "评价", true) {
                    onBackPressed()
                }
                openEvaluatePage(orderId)
            }
            PAGE_EVALUATED -> {
                initToolbar(this, "双方评价", true) {
                    onBackPressed()
                }
                openEvaluatedPage(orderId)
            }
        }
    }

    // Replace drops whatever fragment the container held before, so only one page is shown at a
    // time.
    fun openEvaluatePage(orderId: String) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, EvaluateFragment.newInstance(orderId))
        }.commit()
    }

    fun openEvaluatedPage(orderId: String) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, EvaluatedFragment.newInstance(orderId))
        }.commit()
    }
}
