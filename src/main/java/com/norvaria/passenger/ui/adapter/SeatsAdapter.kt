/*
 * Shows seat numbers as a single-choice list. The row whose position equals selectedPosition is
 * enlarged and tinted.
 */
package com.norvaria.passenger.ui.adapter

import android.graphics.Color

import com.norvaria.passenger.R
import com.norvaria.passenger.util.setTextSize
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SeatsAdapter(num: List<String>,private var seatSelected: (Int)->Unit = {}) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_seat, num) {

    // -1 means nothing is selected yet, so getSeatNum may be called only after selectPosition.
    private var selectedPosition=-1

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_num, item)
        if (selectedPosition == helper.adapterPosition){
            helper.setTextColor(R.id.tv_num,Color.parseColor("#eb870e"))
            helper.setTextSize(R.id.tv_num,24f)
        }else{
            helper.setTextColor(R.id.tv_num,Color.parseColor("#888888"))
            helper.setTextSize(R.id.tv_num,16f)
        }
    }

    fun selectPosition(position: Int) {
        selectedPosition=position
        // Every row is rebound so the old selection goes back to the plain style. The callback
        // then gets the item as a number, so "3" gives 3, and items must be integer strings.
        notifyDataSetChanged()
        seatSelected(data[position].toInt())
    }

    fun getSeatNum(): String {
        return data[selectedPosition]
    }


}
