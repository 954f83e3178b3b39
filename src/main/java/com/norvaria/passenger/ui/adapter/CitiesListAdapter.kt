/*
 * Lists cities under letter header rows. Header rows show the letter. City rows show the name and
 * store the section's point as a tag on the row root, so code holding that view can read it back.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.CitySectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CitiesListAdapter(list: List<CitySectionEntity>) :
    BaseSectionQuickAdapter<CitySectionEntity, BaseViewHolder>(
        R.layout.item_city_info,
        R.layout.item_letter_head,
        list
    ) {
    override fun convert(helper: BaseViewHolder, item: CitySectionEntity) {
        helper.setText(R.id.tv_city_name, item.t)
        helper.setTag(R.id.city_root, item.point)
    }

    override fun convertHead(helper: BaseViewHolder?, item: CitySectionEntity?) {
        // Both parameters are nullable: a null holder does nothing, and a null item sets null
        // text.
        helper?.setText(R.id.tv_letter, item?.header)
    }
}
