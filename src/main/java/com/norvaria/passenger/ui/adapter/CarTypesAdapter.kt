/*
 * Shows car types with an icon chosen by seat count and dims every row except the one at the
 * stored selected position. selectPosition redraws the old row and the new row so that only one
 * stays at full opacity. resetSelectedPosition only changes the stored index and redraws nothing.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.CarTypeModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CarTypesAdapter : BaseQuickAdapter<CarTypeModel, BaseViewHolder>(R.layout.item_car_type) {

    /**
     * Adapter position of the highlighted row. It starts at the first row.
     */
    private var selectedPosition = 0
    override fun convert(helper: BaseViewHolder, item: CarTypeModel) {
        helper.setText(R.id.tv_type_name, item.title)
        // For example, 5 seats gives the taxi icon, 7 gives business, and 12 or a negative count
        // gives bus.
        when (item.seatNum) {
            in 0..5 -> {
                helper.setImageResource(R.id.iv_type_img, R.drawable.ic_k_taxi)
            }
            in 6..8 -> {
                helper.setImageResource(R.id.iv_type_img, R.drawable.ic_business)
            }
            else -> {
                helper.setImageResource(R.id.iv_type_img, R.drawable.ic_bus)
            }
        }
        if (selectedPosition == helper.adapterPosition) {
            helper.setAlpha(R.id.iv_type_img, 1f)
            helper.setAlpha(R.id.tv_type_name, 1f)
        } else {
            helper.setAlpha(R.id.iv_type_img, 0.3f)
            helper.setAlpha(R.id.tv_type_name, 0.3f)
        }
    }

    fun selectPosition(position: Int) {
        // The old row is refreshed before the index moves. Without this it would keep full
        // opacity.
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(position)
    }

    fun resetSelectedPosition() {
        selectedPosition = 0
    }
}
