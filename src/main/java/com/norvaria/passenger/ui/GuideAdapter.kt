/*
 * Pages through a list of drawable ids in a ViewPager, each page a new ImageView, with the tap
 * handler only on the last page.
 */
package com.norvaria.passenger.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * One full-screen image per page; a tap on the last page enters the app through onFinish.
 */
class GuideAdapter(private val images: MutableList<Int>, private val onFinish: () -> Unit) : PagerAdapter() {

    override fun getCount() = images.size

    /**
     * The page object is the ImageView itself, so a page matches its view by identity.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        ImageView(container.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(images[position])
            // With a single image, that page is also the last one and so is tappable.
            if (position == images.lastIndex) setOnClickListener { onFinish() }
            container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the view added in instantiateItem, which was returned as the page object.
        container.removeView(obj as View)
    }
}
