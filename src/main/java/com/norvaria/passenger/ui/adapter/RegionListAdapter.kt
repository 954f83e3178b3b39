/*
 * Renders a sectioned, expandable region list. Letter headers are bound in convertHead, and cities
 * and districts use the layouts registered in init. Tapping a city that has districts expands or
 * collapses it in place. Tapping a city without districts, or tapping a district, reports the
 * choice through onRegionSelected, and a district's city is found from its parent position. Rows
 * whose isShow is false are hidden.
 */
package com.norvaria.passenger.ui.adapter

import android.view.View

import com.norvaria.passenger.R
import com.norvaria.passenger.model.RegionEntity
import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RegionListAdapter(
    val list: List<RegionEntity>,
    val onRegionSelected: (cityName: String, districtName: String?) -> Unit
) : BaseSectionMultiItemQuickAdapter<RegionEntity, BaseViewHolder>(
    R.layout.item_letter_head,
    list
) {

    init {
        addItemType(RegionEntity.TYPE_CITY, R.layout.item_city_info)
        addItemType(RegionEntity.TYPE_DISTRICT, R.layout.item_district_info)
    }

    override fun convertHead(helper: BaseViewHolder?, item: RegionEntity?) {
        helper?.setText(R.id.tv_letter, item?.header)
    }

    override fun convert(helper: BaseViewHolder, item: RegionEntity) {
        helper.itemView.visibility = if (item.isShow) View.VISIBLE else View.GONE
        when (helper.itemViewType) {
            RegionEntity.TYPE_CITY -> {
                helper.setText(R.id.city_name_tv, item.cityOrDistrict)
                // The arrow turns to 90 degrees when the city is expanded and 270 when it is
                // collapsed. setGone shows it only for cities that have districts.
                helper.getView<View>(R.id.iv_arrow).rotation = if (item.isExpanded) 90f else 270f
                helper.setGone(R.id.iv_arrow, item.hasSubItem())

                helper.itemView.setOnClickListener {
                    // The position is read at click time, not at bind time, because expanding or
                    // collapsing other cities shifts the positions.
                    val adapterPosition = helper.adapterPosition
                    if (item.hasSubItem()) {
                        if (item.isExpanded) {
                            collapse(adapterPosition, false)
                        } else {
                            expand(adapterPosition, false)
                        }
                    } else {
                        onRegionSelected(item.cityOrDistrict!!, null)
                    }
                }
            }

            RegionEntity.TYPE_DISTRICT -> {
                helper.setText(R.id.tv_district_name, item.cityOrDistrict)
                helper.itemView.setOnClickListener {
                    // The parent position is looked up from the district's place in the data, so
                    // data[parentPosition] is the city that the district belongs to.
                    val parentPosition = getParentPosition(item)
                    onRegionSelected(
                        data[parentPosition].cityOrDistrict!!,
                        item.cityOrDistrict
                    )
                }

            }
        }
    }
}
