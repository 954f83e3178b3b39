/*
 * Binds finished-order rows, reading everything from the nested order object and asserting it is
 * present. Type 5 orders are labelled and dated differently from others, whose label and date
 * depend on pretype.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FinishedOrderAdapter(orderList: List<OrderModel>)
    : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_order, orderList) {

    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        // pretype 0 means an immediate order dated by createTime; other values use pretime.
        helper.setText(R.id.tv_order_type, if (item.order?.bookType != null && item.order!!.bookType == 5) "跨城订单"
            else if (item.order?.pretype!! == 0) "实时订单" else "预约订单"
        ).setText(R.id.tv_date, if (item.order!!.bookType != null && item.order!!.bookType == 5) item.order!!.pretime
            else if (item.order!!.pretype!! == 0)item.order!!.createTime else item.order!!.pretime
        ).setText(R.id.tv_state,  when (item.order!!.status) {
            2 -> "已关闭"
            6, 8 -> "待评价"
            7, 9 -> "已完成"
            42, 51 -> "待收款"
            else ->""
        }).setText(R.id.tv_from, item.order!!.startLocation)
            .setText(R.id.tv_to, item.order!!.endLocation)
            .setGone(R.id.tv_remark, !item.order!!.remark.isNullOrBlank())
            .setText(R.id.tv_remark, item.order!!.remark)
            .setText(R.id.tv_money,
                if (item.order!!.bookType != null && item.order!!.bookType == 5) "￥${item.order!!.totalFee}"
                else "￥${item.order!!.totalFee}")
            .setGone(R.id.tv_customer, item.order!!.bookType != null && item.order!!.bookType == 5)
            .setText(R.id.tv_customer, item.order!!.passengerNum?.toString() ?: "")
            .setGone(R.id.tv_remark, item.order!!.bookType != null &&
                    item.order!!.bookType == 5 && !item.order!!.remark.isNullOrBlank())
            .setText(R.id.tv_remark, item.order!!.remark)
    }

}
