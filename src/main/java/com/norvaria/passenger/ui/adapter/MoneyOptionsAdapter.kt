/*
 * Shows money options as a single-choice list, tracking the selected index and returning its
 * amount.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MoneyOptionsAdapter(list: List<String>)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_money_option, list) {

    /**
     * Starts at 0, so the first option is selected before any tap.
     */
    private var checkedPosition = 0

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tv_money, item)
        helper.setChecked(R.id.tv_money, helper.adapterPosition == checkedPosition)
    }

    fun check(position: Int) {
        checkedPosition = position
        // Rebinds every row so that the old selection is unchecked and the new one is checked.
        notifyDataSetChanged()
    }

    fun getCheckedMoney(): String? {
        // Drops the trailing unit character, so "50元" returns "50".
        return if (checkedPosition >= 0) data[checkedPosition].dropLast(1) else null
    }

}
