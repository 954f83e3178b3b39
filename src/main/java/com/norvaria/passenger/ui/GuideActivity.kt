/*
 * Shows a three-page swipeable intro. GuideAdapter gets the images and a finish callback. The
 * callback marks the guide as shown and moves on to MainActivity. A radio-group indicator follows
 * the selected page.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.norvaria.passenger.R
import com.norvaria.passenger.util.appConfig
import com.norvaria.passenger.util.put
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.startActivity

class GuideActivity : AppCompatActivity() {
    /**
     * List order sets page order and matches the indicator positions 0 to 2.
     */
    private var images = mutableListOf(R.drawable.bg_guide1, R.drawable.bg_guide2, R.drawable.bg_guide3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        view_pager.adapter = GuideAdapter(images) {
            // Storing false under is_show_guide records that the guide has been seen.
            appConfig.put("is_show_guide" to false)
            startActivity<MainActivity>()
            // Finishing removes the guide from the back stack, so back from MainActivity does not
            // return here.
            finish()
        }

        view_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions past 2 match no branch and leave the indicator unchanged.
                when (position) {
                    0 -> rg_indicator.check(R.id.rb_indicator1)
                    1 -> rg_indicator.check(R.id.rb_indicator2)
                    2 -> rg_indicator.check(R.id.rb_indicator3)
                }
            }
        })
    }
}
