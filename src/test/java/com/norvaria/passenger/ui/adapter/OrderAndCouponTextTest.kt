/*
 * Tests the texts the order and coupon list adapters put into a row: order types and states for
 * unfinished and finished orders, redrawing after a diff, and coupon titles, rules, discounts and
 * validity. `shown` binds the first item to a new view holder and returns one view's text. `order`
 * builds an order with only the fields these adapters read set.
 */
package com.norvaria.passenger.ui.adapter

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvaria.passenger.R
import com.norvaria.passenger.model.CouponModel
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.settle
import com.norvaria.passenger.util.setNewDataByDiff
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * No application is configured here, so only the adapters run, with no screens started.
 */
@RunWith(RobolectricTestRunner::class)
class OrderAndCouponTextTest {

    /** the text of view [id] in the adapter's first row */
    private fun <T> BaseQuickAdapter<T, BaseViewHolder>.shown(id: Int): String {
        // The holder is created for the first item's view type with a bare `FrameLayout` parent,
        // and only position 0 is bound.
        val holder = onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), getItemViewType(0))
        onBindViewHolder(holder, 0)
        return holder.itemView.findViewById<TextView>(id).text.toString()
    }

    /**
     * Defaults are `bookType` 3 and `pretype` 0; tests change only what a case needs.
     */
    private fun order(status: Int, bookType: Int = 3, pretype: Int = 0) =
        OrderModel(OrderModel.Netsendsingle(status = status, bookType = bookType, pretype = pretype), null)

    @Test
    fun unfinishedOrdersShowTheirTypeAndState() {
        fun state(o: OrderModel) = UnfinishedOrderAdapter(listOf(o)).shown(R.id.tv_state)
        // Unfinished states: 3 → 待接驾, 31 with `bookType` 5 → 待上车, 4 → 进行中, 5 → 待支付, and 7 is
        // blank.
        assertEquals("待接驾", state(order(3)))
        assertEquals("待上车", state(order(31, bookType = 5)))
        assertEquals("进行中", state(order(4)))
        assertEquals("待支付", state(order(5)))
        assertEquals("", state(order(7)))
        // The order type comes from `pretype` 1 or `bookType` 5.
        assertEquals("预约订单", UnfinishedOrderAdapter(listOf(order(3, pretype = 1))).shown(R.id.tv_order_type))
        assertEquals("跨城订单", UnfinishedOrderAdapter(listOf(order(3, bookType = 5))).shown(R.id.tv_order_type))
    }

    @Test
    fun finishedOrdersShowTheirState() {
        fun state(status: Int) = FinishedOrderAdapter(listOf(order(status))).shown(R.id.tv_state)
        // Status by status: 2 → 已关闭, 6 and 8 → 待评价, 7 and 9 → 已完成, 42 and 51 → 待收款, and 4 is
        // blank.
        assertEquals(listOf("已关闭", "待评价", "待评价", "已完成", "已完成", "待收款", "待收款", ""),
            listOf(2, 6, 8, 7, 9, 42, 51, 4).map { state(it) })
        assertEquals("实时订单", FinishedOrderAdapter(listOf(order(7))).shown(R.id.tv_order_type))
    }

    @Test
    fun aRefreshedOrderInTheSameStateIsRedrawn() {
        // A mutable list, since the diff replaces the adapter's data.
        val adapter = FinishedOrderAdapter(mutableListOf(order(7)))
        val changed = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changed += positionStart }
        })
        // Same status and type but `totalFee` 12f: the diff reports a change at position 0 rather
        // than leaving the row as it is.
        adapter.setNewDataByDiff(listOf(OrderModel(OrderModel.Netsendsingle(status = 7, bookType = 3, pretype = 0, totalFee = 12f), null)))
        // The diff's result reaches the adapter only after the settle.
        settle(0.2)
        assertEquals(listOf(0), changed)
        // The fee is shown as the float prints, so 12f gives "￥12.0".
        assertEquals("￥12.0", adapter.shown(R.id.tv_money))
    }

    @Test
    fun couponsShowTheirRuleDiscountAndValidity() {
        // Type 2 is an amount off above a minimum and type 1 a discount with a cap. `bookType` 3
        // and 0 give different title prefixes.
        fun coupons(type: Int, money: String, bookType: Int = 3) = CouponsAdapter().apply {
            setNewData(listOf(CouponModel(bookType, money, "新人券", type, effective = 30, fullMoney = "20",
                getTime = "2024-03-01 10:00:00", id = "c1", maxMoney = "15", status = 0, isExpired = 1)))
        }
        assertEquals("快车 新人券", coupons(2, "10").shown(R.id.tv_title))
        assertEquals("满20元减10元券", coupons(2, "10").shown(R.id.tv_rule))
        assertEquals("10元", coupons(2, "10").shown(R.id.tv_discount))
        // "0.85" is shown as 8.5折, with `maxMoney` as the cap.
        assertEquals("8.5折优惠券，最高减15元", coupons(1, "0.85").shown(R.id.tv_rule))
        assertEquals("8.5折", coupons(1, "0.85").shown(R.id.tv_discount))
        assertEquals("不限 新人券", coupons(2, "10", bookType = 0).shown(R.id.tv_title))
        // The validity runs from the day the coupon was taken to `effective` 30 days after it.
        assertEquals("使用期限：2024.03.01 ~ 2024.03.31", coupons(2, "10").shown(R.id.tv_validity))
    }
}
