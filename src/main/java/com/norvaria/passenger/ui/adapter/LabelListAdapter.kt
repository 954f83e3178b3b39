package com.norvaria.passenger.ui.adapter

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.norvaria.passenger.R
import com.norvaria.passenger.model.LabelModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.dip

/**
 * Binds tappable labels that alternate sides of their cell.
 */
class LabelListAdapter(list: List<LabelModel>)
    : BaseQuickAdapter<LabelModel, BaseViewHolder>(R.layout.item_label, list) {

    override fun convert(helper: BaseViewHolder, item: LabelModel?) {
        // The label id is stored as a tag, so the child click listener can read which label was
        // tapped.
        helper.setText(R.id.label, item?.content)
                .addOnClickListener(R.id.label)
                .setTag(R.id.label, item?.id)
        val view = helper.getView<View>(R.id.label)
        // The cast needs the label's parent in item_label to be a FrameLayout.
        val params = view?.layoutParams as FrameLayout.LayoutParams
        // Even positions (0, 2, …) align to the end with an 8dp end margin, and odd ones align to
        // the start with an 8dp start margin.
        if (helper.adapterPosition % 2 == 0) {
            params.gravity = Gravity.END
            params.marginEnd = view.context.dip(8)
        } else {
            params.gravity = Gravity.START
            params.marginStart = view.context.dip(8)
        }
        view.layoutParams = params
    }

}
