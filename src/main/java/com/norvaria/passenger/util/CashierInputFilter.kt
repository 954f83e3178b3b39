/*
 * Lets an edit through only when the text it would produce is empty or a valid amount.
 */
package com.norvaria.passenger.util

import android.text.InputFilter
import android.text.Spanned

/**
 * 金额输入：只能输入数字和一个小数点，小数最多两位，不能有多余的前导0
 */
class CashierInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        val result = dest.substring(0, dstart) + input + dest.substring(dend)
        if (result.isEmpty()) return null
        // After "12.3", typing 4 gives "12.34" and passes; "12.345", "05" or "." return "" and the
        // edit is dropped.
        return if (Regex("(0|[1-9]\\d*)(\\.\\d{0,2})?").matches(result)) null else ""
    }
}
