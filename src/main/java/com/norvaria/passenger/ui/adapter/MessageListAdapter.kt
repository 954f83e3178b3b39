/*
 * Binds notification rows with their text and creation time.
 */
package com.norvaria.passenger.ui.adapter

import com.norvaria.passenger.R
import com.norvaria.passenger.model.NotificationModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MessageListAdapter : BaseQuickAdapter<NotificationModel, BaseViewHolder>(R.layout.item_message) {

    override fun convert(helper: BaseViewHolder, item: NotificationModel) {
        helper.setText(R.id.tv_content, item.notice)
            .setText(R.id.tv_date, item.createTime)
            .setTag(helper.itemView.id, item.id)
    }
}
