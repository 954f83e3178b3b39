/*
 * Data-binding adapters that fill a TextView from the layout's "price" and "date" attributes.
 */
package com.norvaria.passenger.ui.adapter

import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.PriceModel
import com.norvaria.passenger.util.color

import java.util.Date

import org.jetbrains.anko.append

@BindingAdapter("price")
fun bindPrice(view: TextView, model: PriceModel?) {
    // A null model leaves the view's existing text untouched.
    model?.let {
        val text = SpannableStringBuilder()
        text.append("预计\n")
        // Only the price number gets the accent colour and a 20dp size, because the spans apply to
        // this appended part alone. The label before it and the unit after it stay in the view's
        // default style.
        text.append(
            it.wyPrice!!.toString(),
            ForegroundColorSpan(view.context.color(R.color.colorAccent)),
            AbsoluteSizeSpan(20, true)
        )
        text.append("元")
        view.text = text
    }
}

@BindingAdapter("date")
fun bindDate(view: TextView, date: Any) {
    if (date is Date) {
        // The "<" flag reuses the same Date, so one argument prints as yyyy-MM-dd HH:mm in 24-hour
        // form.
        view.text = String.format("%tF %<tR", date)
    } else {
        // Any value that is not a Date is cast to String and shown unchanged.
        view.text = date as String
    }
}
