/*
 * Models one row of a sectioned, expandable region list. A row is either a section header built
 * from a string, or a city or district item whose type sets both its adapter view type and its
 * nesting level. A city row owns a list of child rows, and the adapter shows or hides them through
 * the expanded flag. Children are added, looked up and removed by index or by equality, and an
 * out-of-range index appends the item or returns false or null instead of throwing.
 */
package com.norvaria.passenger.model

import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.SectionMultiEntity

class RegionEntity : SectionMultiEntity<String>, IExpandable<RegionEntity> {
    companion object {
        const val TYPE_CITY = 0
        const val TYPE_DISTRICT = 1
    }
    var cityOrDistrict: String? = null
    var isShow: Boolean = true

    private var mExpandable: Boolean = false
    /**
     * Defaults to TYPE_CITY, so header rows from the first constructor report level 0 and view
     * type 0.
     */
    private var type: Int = 0
    private var mSubItems = ArrayList<RegionEntity>()

    constructor(isHeader: Boolean,header: String) : super(isHeader,header) {}

    constructor(cityOrDistrict: String,hasSubItem: Boolean,type: Int) : super(cityOrDistrict) {
        this.cityOrDistrict = cityOrDistrict
        this.type = type
    }

    override fun isExpanded(): Boolean {
        return mExpandable
    }

    override fun setExpanded(expanded: Boolean) {
        mExpandable = expanded
    }

    override fun getSubItems(): MutableList<RegionEntity>? {
        return mSubItems
    }

    fun hasSubItem(): Boolean {
        return mSubItems.size > 0
    }

    fun setSubItems(list: ArrayList<RegionEntity>) {
        mSubItems = list
    }

    fun getSubItem(position: Int): RegionEntity? {
        // Returns null when there are no children or the index is at or past the end.
        return if (hasSubItem() && position < mSubItems.size) {
            mSubItems[position]
        } else null
    }

    fun getSubItemPosition(subItem: RegionEntity): Int {
        return mSubItems.indexOf(subItem)
    }

    fun addSubItem(subItem: RegionEntity) {
        mSubItems.add(subItem)
    }

    fun addSubItem(position: Int, subItem: RegionEntity) {
        // An index at or past the end, e.g. 5 in a list of 3, appends the item instead of
        // throwing.
        if (position in 0 until mSubItems.size) {
            mSubItems.add(position, subItem)
        } else {
            addSubItem(subItem)
        }
    }

    operator fun contains(subItem: RegionEntity?): Boolean {
        return mSubItems.contains(subItem)
    }

    fun removeSubItem(subItem: RegionEntity?): Boolean {
        return mSubItems.remove(subItem)
    }

    fun removeSubItem(position: Int): Boolean {
        if (position in 0 until mSubItems.size) {
            mSubItems.removeAt(position)
            return true
        }
        return false
    }

    override fun getLevel(): Int {
        // Any type other than TYPE_CITY maps to level 1, not only TYPE_DISTRICT.
        return if (type == TYPE_CITY)
            0
        else
            1
    }

    override fun getItemType(): Int {
        return type
    }
}
