/*
 * Binds each order into a receipt row with creation time, endpoints, total fee and a checkbox that
 * mirrors the item's isChecked flag.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.math.BigDecimal

class ReceiptListAdapter (val list:List<OrderModel>): BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_receipt,list) {


    override fun convert(helper: BaseViewHolder, item: OrderModel?) {
        // A null item or a null order throws, so every list entry must carry an order.
        val order = item?.order?: throw NullPointerException()
        // The fee is passed through its string form into a BigDecimal. A fee of 0 gives "0", which
        // is then shown as "0.01元".
        val totalFee = BigDecimal(order.totalFee.toString()).toString()
        // non-positive fees are shown as the minimum amount
        val formatDecimal = if (totalFee.toDouble() <= 0) "0.01" else totalFee

        helper.setText(R.id.tv_time, order.createTime)
        helper.setText(R.id.tv_from, order.startLocation)
        helper.setText(R.id.tv_to, order.endLocation)
        helper.setText(R.id.tv_start_time, order.createTime)
        helper.setText(R.id.tv_money, "${formatDecimal}元")
        helper.setChecked(R.id.checkBox,item.isChecked)
    }
}
