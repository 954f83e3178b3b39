/*
 * Binds each pending order into a row. The type label, shown time, state, price prefix and
 * optional views are chosen from bookType, pretype and status, and bookType 5 is handled apart
 * from all other values.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UnfinishedOrderAdapter(orderList: List<OrderModel>) :
    BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_order, orderList) {

    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        // For any bookType other than 5, a null pretype makes the !! throw.
        val typeStr =
            if (item.order?.bookType == 5) {
                "跨城订单"
            } else {
                item.order?.pretype!!.let {
                    if (it == 0) "实时订单" else "预约订单"
                }
            }
        // bookType 5 always shows pretime. Otherwise pretype 0 shows createTime and any other
        // pretype shows pretime.
        val time = if (item.order.bookType == 5) {
            item.order.pretime
        } else {
            item.order.pretype!!.let {
                if (it == 0) item.order.createTime else item.order.pretime
            }
        }



        // The later setGone on tv_remark decides its visibility, so the remark shows only for
        // bookType 5 with a non-blank remark. tv_num also shows only for bookType 5.
        helper.setText(R.id.tv_order_type, typeStr)
            .setText(R.id.tv_start_time, time)
            .setText(R.id.tv_state, when(item.order.status) {
                // Statuses 3 and 31 share a label that depends on bookType, 0 and 5 share another,
                // and any unlisted status gives empty text.
                3, 31-> {
                    if (item.order.bookType==5)
                    "待上车"
                    else
                        "待接驾"
                }
                4-> {
                    "进行中"
                }
                0, 5-> {
                    "待支付"
                }
                else -> ""
            })
            .setText(R.id.tv_from, item.order.startLocation)
            .setText(R.id.tv_to, item.order.endLocation)
            .setGone(R.id.tv_remark, !(item.order.remark.isNullOrBlank()))
            .setText(R.id.tv_remark, item.order.remark)
            .setText(R.id.tv_price, if (item.order.bookType==5) "￥"+item.order.totalFee else "预计￥${item.order.totalFee}")
            .setGone(R.id.tv_num, item.order.bookType == 5)
            .setText(R.id.tv_num, item.order.passengerNum?.toString() ?: "")
            .setGone(R.id.tv_remark, item.order.bookType == 5 && !(item.order.remark.isNullOrBlank()))
            .setText(R.id.tv_remark, item.order.remark)
    }


}
