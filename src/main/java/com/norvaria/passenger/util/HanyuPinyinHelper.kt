/*
 * Takes the first letter of pinyin4j's first reading of the first character, upper-cased: "北京"
 * gives bei3, so "B".
 */
package com.norvaria.passenger.util

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * 汉字转拼音
 */
object HanyuPinyinHelper {

    /** 首字的拼音首字母(大写)；非汉字取其本身，空串得"#" */
    fun getFirstLetter(text: String): String {
        val c = text.firstOrNull() ?: return "#"
        val pinyin = PinyinHelper.toHanyuPinyinStringArray(c)?.firstOrNull()
        return (pinyin?.first() ?: c).uppercaseChar().toString()
    }
}
