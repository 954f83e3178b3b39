/*
 * Renders coupon rows from CouponModel, deriving a title prefix from the booking type, a rule line
 * and a big discount figure from couponType, and a validity range from the issue time plus a
 * number of days. The two formatters and the Calendar are created once per adapter and reused on
 * every bind, so convert must run on a single thread, which RecyclerView binding does.
 */
package com.norvaria.passenger.ui.adapter

import android.graphics.Color
import com.norvaria.passenger.R
import com.norvaria.passenger.model.CouponModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CouponsAdapter : BaseQuickAdapter<CouponModel, BaseViewHolder>(R.layout.item_coupon) {

    /**
     * Parses getTime, which must match this pattern exactly or the validity text falls back to
     * empty.
     */
    private val sdf1 by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }
    private val sdf2 by lazy { SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()) }
    /**
     * Shared across binds; its time is overwritten before each use, so nothing carries over from a
     * previous row.
     */
    private val calendar by lazy { Calendar.getInstance() }

    override fun convert(helper: BaseViewHolder, item: CouponModel) {
        // A booking type outside 2–5 gets the catch-all label.
        helper.setText(R.id.tv_title, when (item.bookType) {
            2 -> "专车"
            3 -> "快车"
            4 -> "出租"
            5 -> "城际"
            else -> "不限"
        } + " " + item.couponTitle)
        // couponType 1 is a rate coupon where couponMoney is a fraction, so "0.85" shows as 8.5
        // with a cap of maxMoney; any other type is an amount off above fullMoney.
        helper.setText(R.id.tv_rule, if (item.couponType == 1) {
            "${(item.couponMoney.toFloat() * 10)}折优惠券，最高减${item.maxMoney}元"
        } else {
            "满${item.fullMoney}元减${item.couponMoney}元券"
        })
        helper.setText(R.id.tv_discount, StringBuilder().apply {
            if (item.couponType == 1) {
                append(item.couponMoney.toFloat() * 10)
                append('折')
            } else {
                append(item.couponMoney)
                append('元')
            }
        }.toString())
        // isExpired == 0 draws the figure grey and, below, shows the expired stamp.
        helper.setTextColor(R.id.tv_discount, if (item.isExpired == 0) Color.LTGRAY else Color.parseColor("#ed7a72"))
        // A null effective reaches the !! below, throws, and is caught, so it yields an empty
        // range just like -1.
        val validity = if (item.effective == null || item.effective != -1) {
            try {
                val effectiveStartTime = sdf1.parse(item.getTime)!!
                val startTime = sdf2.format(effectiveStartTime)
                calendar.time = effectiveStartTime
                // Adds effective whole days to the start, so 7 gives a range ending a week after
                // the issue day.
                calendar.add(Calendar.DATE, item.effective!!)
                startTime + " ~ " + sdf2.format(calendar.time)
            } catch (e: Exception) {
                ""
            }
        } else {
            ""
        }
        helper.setVisible(R.id.iv_expired, item.isExpired == 0)
        helper.setText(R.id.tv_validity, "使用期限：${validity}")
    }
}
