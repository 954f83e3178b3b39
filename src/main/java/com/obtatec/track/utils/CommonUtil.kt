/*
 * Stateless helpers for track data: one time formatter takes milliseconds and the other seconds,
 * and a test treats any point within 1e-7 degrees of 0,0 as zero.
 */
package com.obtatec.track.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object CommonUtil {

    /** 毫秒时间戳的时分秒 */
    fun getHMS(timeMillis: Long): String = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timeMillis))

    /** 秒时间戳的年月日时分秒 */
    fun formatTime(timeSeconds: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timeSeconds * 1000))

    /** 经纬度都为0的点 */
    fun isZeroPoint(latitude: Double, longitude: Double): Boolean = abs(latitude) < 1e-7 && abs(longitude) < 1e-7
}
