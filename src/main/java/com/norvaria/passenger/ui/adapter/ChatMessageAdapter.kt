/*
 * Renders a chat thread in three layouts: sent text, received text and custom messages. Sent rows
 * show a status for the message's delivery state, and a failed send exposes a clickable retry
 * icon. Binding a received row marks that message read. Both text layouts show a timestamp on the
 * first row, and also wherever more than five minutes separate a message from the entry before it
 * in data. So the order of that list decides which rows carry a time. Custom rows show either a
 * fixed sensitive-word warning without a time, or their custom text with a time.
 */
package com.norvaria.passenger.ui.adapter

import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.MessageStatus
import cn.jpush.im.api.BasicCallback

import com.norvaria.passenger.R
import com.norvaria.passenger.model.ChatMsgEntity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

class ChatMessageAdapter(messages: MutableList<ChatMsgEntity>?) :
    BaseMultiItemQuickAdapter<ChatMsgEntity, BaseViewHolder>(messages) {

    /**
     * Each entity's itemType picks the layout that is inflated and the branch of convert that
     * runs.
     */
    init {
        addItemType(ChatMsgEntity.TYPE_CUSTOM_TEXT, R.layout.item_chat_custom)
        addItemType(ChatMsgEntity.TYPE_SEND_TEXT, R.layout.item_chat_send)
        addItemType(ChatMsgEntity.TYPE_RECEIVE_TEXT, R.layout.item_chat_receive)
    }

    override fun convert(helper: BaseViewHolder, item: ChatMsgEntity) {
        when (item.itemType) {
            ChatMsgEntity.TYPE_SEND_TEXT -> {
                // Sent and received entities must carry TextContent, otherwise this cast throws.
                helper.setText(
                    R.id.tv_content,
                    (item.message.content as TextContent).text
                )
                when (item.message.status) {
                    // In this helper, setGone's flag means visible. A failed send shows the retry
                    // icon and hides the status text. The icon is tagged with the message so a
                    // child-click handler can read it back.
                    MessageStatus.send_fail -> {
                        helper.setGone(R.id.iv_state, true)
                        helper.setTag(R.id.iv_state, item.message)
                        helper.addOnClickListener(R.id.iv_state)
                        helper.setGone(R.id.tv_state, false)
                    }
                    MessageStatus.send_going -> {
                        helper.setGone(R.id.iv_state, false)
                        helper.setGone(R.id.tv_state, true)
                        helper.setText(R.id.tv_state, "发送中")
                    }
                    MessageStatus.send_success -> {
                        helper.setGone(R.id.iv_state, false)
                        helper.setGone(R.id.tv_state, true)
                        // An unreceiptCnt of 0 shows the read label. Any other count shows the
                        // delivered label.
                        helper.setText(
                            R.id.tv_state,
                            if (item.message.unreceiptCnt == 0) "已读" else "送达"
                        )
                    }
                    else -> {
                        // Any other status shows the same in-progress text as send_going.
                        helper.setGone(R.id.iv_state, false)
                        helper.setGone(R.id.tv_state, true)
                        helper.setText(R.id.tv_state, "发送中")
                    }
                }
                // The first row has no previous message, so it always shows its time.
                if (helper.adapterPosition == 0) {
                    helper.setGone(R.id.tv_date, true)
                    helper.setText(
                        R.id.tv_date,
                        String.format("%tF %<tR", Date(item.message.createTime))
                    )
                } else {
                    // Show the time only when more than five minutes passed since the previous message
                    if (item.message.createTime - data[helper.adapterPosition - 1].message.createTime > 5 * 60 * 1000) {
                        // The test is strictly greater than 300000 ms. A gap of 300001 ms shows
                        // the time, and exactly 300000 ms hides it.
                        helper.setGone(R.id.tv_date, true)
                        helper.setText(
                            R.id.tv_date,
                            String.format("%tF %<tR", Date(item.message.createTime))
                        )
                    } else {
                        helper.setGone(R.id.tv_date, false)
                    }
                }

            }
            ChatMsgEntity.TYPE_RECEIVE_TEXT -> {
                helper.setText(
                    R.id.tv_content,
                    (item.message.content as TextContent).text
                )
                // Binding is enough to mark an unread message read. The callback only prints to
                // stdout and does not redraw the row.
                if (!item.message.haveRead()) {
                    item.message.setHaveRead(object : BasicCallback() {
                        override fun gotResult(responseCode: Int, responseMessage: String) {
                            println("ChatMessageAdapter.gotResult -> 设置已读失败")
                        }

                    })
                }
                if (helper.adapterPosition == 0) {
                    helper.setGone(R.id.tv_date, true)
                    helper.setText(
                        R.id.tv_date,
                        String.format("%tF %<tR", Date(item.message.createTime))
                    )
                } else {
                    // Same five-minute rule as sent rows. It compares against the entry before
                    // this one in data, whatever that entry's type.
                    if (item.message.createTime - data[helper.adapterPosition - 1].message.createTime > 5 * 60 * 1000) {
                        helper.setGone(R.id.tv_date, true)
                        helper.setText(
                            R.id.tv_date,
                            String.format("%tF %<tR", Date(item.message.createTime))
                        )
                    } else {
                        helper.setGone(R.id.tv_date, false)
                    }
                }
            }
            ChatMsgEntity.TYPE_CUSTOM_TEXT -> {
                val content = (item.message.content as CustomContent)
                // getBooleanValue can return null, so "== true" sends a missing flag to the
                // plain-text branch.
                if (content.getBooleanValue("is_custom_type") == true) {
                    helper.setText(R.id.tv_content, "当前内容存在敏感词，请修改后重试")
                    helper.setGone(R.id.tv_date, false)
                } else {
                    helper.setText(
                        R.id.tv_content,
                        content.getStringValue("custom_text")
                    )
                    // Non-warning custom rows always show their time and ignore the five-minute
                    // gap.
                    helper.setGone(R.id.tv_date, true)
                    helper.setText(
                        R.id.tv_date,
                        String.format("%tF %<tR", Date(item.message.createTime))
                    )
                }
            }
        }
    }
}
