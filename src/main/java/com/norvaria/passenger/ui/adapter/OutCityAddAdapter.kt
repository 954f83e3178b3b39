package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.AddressModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Lists out-of-city address suggestions, showing each entry's name above its full address.
 */
class OutCityAddAdapter : BaseQuickAdapter<AddressModel, BaseViewHolder>(R.layout.item_out_city_add) {

    override fun convert(helper: BaseViewHolder, item: AddressModel) {
        helper.setText(R.id.tv_title, item.addName)
        helper.setText(R.id.tv_address, item.address)
    }
}
