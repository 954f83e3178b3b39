/*
 * Renders balance ledger entries as rows with four parts: a label chosen by list type code, a
 * signed two-decimal amount, the creation time and the source text.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.BalanceModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CapitalDetailsAdapter :
    BaseQuickAdapter<BalanceModel.Detail, BaseViewHolder>(R.layout.item_fund) {
    override fun convert(helper: BaseViewHolder, item: BalanceModel.Detail?) {
        helper.setText(
            R.id.tv_type, when (item?.listType) {
                0 -> "车费"
                3 -> "充值"
                4 -> "提现"
                6 -> "系统操作"
                8 -> "消单扣除"
                else -> ""
            }
        ).setText(
            R.id.tv_fund,
            if (item?.incomeType == 1) {
                String.format("-%.2f", item.money)
            } else {
                String.format("+%.2f", item?.money)
            }
        ).setText(
            R.id.tv_date, item?.createTime
        ).setText(R.id.tv_detail,
            item?.source
        )
    }
}
