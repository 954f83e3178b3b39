/*
 * Shows or hides MainActivity's unfinished-order indicator from the observed order list. The three
 * views appear together when the list holds any order and disappear together otherwise. While
 * visible, the hint text opens OrderActivity on click.
 */
package com.norvaria.passenger.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderModel
import org.jetbrains.anko.startActivity

class NewOrderObserver(private val activity: MainActivity) : Observer<List<OrderModel>> {
    override fun onChanged(unfinishedData: List<OrderModel>?) {
        // Null and empty lists are treated alike; e.g. an empty list arriving after two orders
        // hides all three views.
        if (unfinishedData == null || unfinishedData.isEmpty()) {
            activity.findViewById<TextView>(R.id.tv_new_order).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.iv_new_order).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_unfinished_hint).visibility = View.GONE
        } else {
            activity.findViewById<TextView>(R.id.tv_new_order).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_new_order).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_unfinished_hint).visibility = View.VISIBLE
            // Each non-empty update sets the listener again, replacing the previous one; hiding
            // the views leaves it in place.
            activity.findViewById<TextView>(R.id.tv_unfinished_hint).setOnClickListener {
                activity.startActivity<OrderActivity>()
            }
        }
    }
}
