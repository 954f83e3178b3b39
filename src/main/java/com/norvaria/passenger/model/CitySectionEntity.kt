/*
 * Builds rows for a sectioned city list. The two-argument constructor makes a header row. The
 * other constructor makes a city item row and copies each city field into the nullable properties.
 */
package com.norvaria.passenger.model

import com.chad.library.adapter.base.entity.SectionEntity

class CitySectionEntity : SectionEntity<String> {
    var cityName: String? = null
    var point: String? = null
    var pinyin: String? = null
    var cityCode: String? = null
    var isOpen = false

    constructor(isHeader: Boolean, header: String) : super(isHeader, header) {}
    /**
     * super(cityName) stores the name as the item's data with isHeader false, and isOpen stays
     * false unless open is passed.
     */
    constructor(
        cityName: String,
        cityCode: String,
        point: String,
        pinyin: String,
        open: Boolean = false
    ) :
            super(cityName) {
        this.cityName = cityName
        this.point = point
        this.pinyin = pinyin
        this.cityCode = cityCode
        isOpen = open
    }
}
