/*
 * Binds each CouponModel to an item_coupon row with four fields. The title gets a label chosen by
 * bookType. The rule line and discount figure change with couponType. The last field is a validity
 * range. The two date formats and the calendar are created lazily once per adapter, and every
 * convert call reuses them.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.CouponModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UsableCouponsAdapter: BaseQuickAdapter<CouponModel,BaseViewHolder>(R.layout.item_coupon){

    override fun convert(helper: BaseViewHolder, item: CouponModel) {
        helper.setText(R.id.tv_title,"${when(item.bookType){
            2 -> "专车"
            3 -> "快车"
            4 -> "出租"
            5 -> "城际"
            else -> "不限"
        }} ${item.couponTitle}")

        // For couponType 1, couponMoney is read as a fraction and multiplied by ten for display,
        // so 0.8 shows as 8.0. Any other type reads as a spend threshold and a fixed amount off.
        helper.setText(R.id.tv_rule,if (item.couponType == 1) "${item.couponMoney.toFloat()*10}折优惠券，最高减${item.maxMoney}元" else "满${item.fullMoney}元减${item.couponMoney}元券")

        helper.setText(R.id.tv_discount,if (item.couponType == 1) (item.couponMoney.toFloat()*10).toString()+'折' else "${item.couponMoney}元")

        var validityPeriod = "不限"
        // A missing validity is shown as unlimited, like -1
        if(item.effective != null && item.effective != -1){
            // The end date is getTime plus effective days, so a start on day D with effective 7
            // ends on D+7. The shared calendar is reset from getTime first, so earlier rows don't
            // leak into it.
            validityPeriod = "${sdf2.format(sdf1.parse(item.getTime))} ~ ${sdf2.format(calendar.run {
                time = sdf1.parse(item.getTime)
                add(Calendar.DATE, item.effective!!)
                time
            })}"
        }
        helper.setText(R.id.tv_validity,"使用期限："+validityPeriod)
    }

    private val sdf1 by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }
    private val sdf2 by lazy {
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    }
    private val calendar by lazy {
        Calendar.getInstance()
    }
}
