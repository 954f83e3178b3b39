/*
 * Binds address search results to rows, showing each result's title and snippet and a flag icon
 * that depends on whether the result has a city code.
 */
package com.norvaria.passenger.ui.adapter

import com.amap.api.services.core.PoiItem
import com.norvaria.passenger.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AddressListAdapter(list: List<PoiItem>?) :
    BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_address_info, list) {

    override fun convert(helper: BaseViewHolder, item: PoiItem?) {
        helper.setText(R.id.tv_location,item?.title)
            .setText(R.id.tv_address,item?.snippet)
        // A null or empty city code, or a null item, picks the history flag. Any non-empty code
        // picks the location flag.
        helper.setImageResource(R.id.iv_address_flag,if (item?.cityCode.isNullOrEmpty()) {
            R.drawable.ic_flag_history
        } else {
            R.drawable.ic_flag_location
        })
    }
}
