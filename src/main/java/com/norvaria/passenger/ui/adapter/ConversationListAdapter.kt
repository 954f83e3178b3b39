/*
 * Builds one row per messaging conversation, showing the title, an unread badge, an avatar fetched
 * through a callback, and a preview with a formatted time of the latest message. The avatar
 * callback writes into the holder that was captured when the row was bound. Text latest messages
 * preview their text. Custom ones preview either a red failure prefix with a sensitive-word note,
 * or their custom text.
 */
package com.norvaria.passenger.ui.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo

import com.norvaria.passenger.R
import com.norvaria.passenger.util.TimeFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quabenix.imageloader.load

import org.jetbrains.anko.append

class ConversationListAdapter :
    BaseQuickAdapter<Conversation, BaseViewHolder>(R.layout.item_conversation) {
    override fun convert(helper: BaseViewHolder, item: Conversation) {
        helper.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_count, item.unReadMsgCnt.toString())
        // The count text is set even at zero, but the badge is shown only when there are unread
        // messages.
        helper.setGone(R.id.tv_count, item.unReadMsgCnt > 0)
        (item.targetInfo as UserInfo).getAvatarBitmap(object : GetAvatarBitmapCallback() {
            override fun gotResult(status: Int, description: String?, bitmap: Bitmap?) {
                // Status 0 shows the fetched bitmap. Any other status shows the default avatar.
                // Both are clipped to a circle.
                if (status == 0) {
                    helper.getView<ImageView>(R.id.iv_avatar).load(bitmap, isCircle = true)
                } else {
                    helper.getView<ImageView>(R.id.iv_avatar)
                        .load(R.drawable.ic_avatar_default, isCircle = true)
                }
            }
        })
        val latestMessage = item.latestMessage
        // Only text and custom latest messages set the content and date; other content types, and
        // no message, set neither.
        if (latestMessage?.content is TextContent) {
            helper.setText(R.id.tv_content, (latestMessage.content as TextContent).text)
                .setText(
                    R.id.tv_date,
                    TimeFormat(helper.itemView.context, latestMessage.createTime).getTime()
                )
        } else if (latestMessage?.content is CustomContent) {
            val customContent = (latestMessage.content as CustomContent)
            // A missing flag reads as null and is treated like false, as in the chat rows.
            val content: CharSequence = if (customContent.getBooleanValue("is_custom_type") == true) {
                val value = SpannableStringBuilder()
                // Only the bracketed prefix is red. The note after it keeps the view's default
                // colour.
                value.append("[发送失败]", ForegroundColorSpan(Color.RED))
                value.append("内容包含敏感词...")
                value
            } else {
                // An empty custom text yields "", and a non-empty one is read again and shown.
                val customText = customContent.getStringValue("custom_text")
                if (customText.isNotEmpty()) customContent.getStringValue("custom_text") else ""
            }
            helper.setText(R.id.tv_content, content)
                .setText(
                    R.id.tv_date,
                    TimeFormat(
                        helper.itemView.context,
                        latestMessage.createTime
                    ).getTime()
                )
        }

    }
}
