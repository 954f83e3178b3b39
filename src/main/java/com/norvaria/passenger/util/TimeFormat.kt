/*
 * Picks a date pattern for one timestamp by counting the local calendar days between it and now,
 * then formats it with Chinese locale names.
 */
package com.norvaria.passenger.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 会话列表的时间：今天显示时分，昨天显示"昨天 时分"，一周内显示星期，今年内显示月日，更早显示年月日
 */
class TimeFormat(private val context: Context, private val timeMillis: Long) {

    fun getTime(): String {
        val now = Calendar.getInstance()
        val time = Calendar.getInstance().apply { timeInMillis = timeMillis }
        val days = dayNumber(now) - dayNumber(time)
        val pattern = when {
            days == 0L -> "HH:mm"
            days == 1L -> "昨天 HH:mm"
            days in 2..6 -> "EEEE"
            now.get(Calendar.YEAR) == time.get(Calendar.YEAR) -> "MM-dd"
            else -> "yyyy-MM-dd"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(time.time)
    }

    /**
     * Adding the zone and daylight offsets before dividing by a day's milliseconds makes the
     * number change at local midnight, so 23:59 yesterday and 00:01 today differ by one.
     */
    private fun dayNumber(c: Calendar) =
        (c.timeInMillis + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (24 * 3600 * 1000L)
}
