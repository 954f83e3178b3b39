/*
 * Wraps a JPush IM Message so a multi-type list adapter can choose a row layout for each chat
 * message. getItemType combines the message's content type and direction into one of the eleven
 * integer codes held in the companion object. The adapter reads that code for each row; the class
 * adds no other state beyond the wrapped message.
 */
package com.norvaria.passenger.model

import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.model.Message

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 聊天页面的每一条消息
 */
class ChatMsgEntity(val message: Message) : MultiItemEntity {
    /**
     * Text, image, location, voice and video each map to a send and receive pair, for example a
     * received image gives 3. Custom and every other content type give 10 whatever the direction.
     */
    override fun getItemType(): Int {
        return when (message.contentType) {
            ContentType.text -> {
                // Only MessageDirect.send counts as sent; any other direction goes to the receive
                // code.
                if (message.direct == MessageDirect.send) {
                    TYPE_SEND_TEXT
                } else {
                    TYPE_RECEIVE_TEXT
                }
            }
            ContentType.image -> {
                if (message.direct == MessageDirect.send) {
                    TYPE_SEND_IMAGE
                } else {
                    TYPE_RECEIVE_IMAGE
                }
            }
            ContentType.location -> {
                if (message.direct == MessageDirect.send) {
                    TYPE_SEND_LOCATION
                } else {
                    TYPE_RECEIVE_LOCATION
                }
            }
            ContentType.voice -> {
                if (message.direct == MessageDirect.send) {
                    TYPE_SEND_VOICE
                } else {
                    TYPE_RECEIVE_VOICE
                }
            }
            ContentType.video -> {
                if (message.direct == MessageDirect.send) {
                    TYPE_SEND_VIDEO
                } else {
                    TYPE_RECEIVE_VIDEO
                }
            }
            /**
             * 自定义消息
             */
            ContentType.custom -> {
                // Custom messages share the fallback code, so the adapter gives them the same
                // layout as content types not matched here.
                TYPE_CUSTOM_TEXT
            }
            else -> TYPE_CUSTOM_TEXT
        }
    }

    /**
     * Codes 0 to 9 come in pairs by content type, with even numbers for sent and odd for received;
     * 10 is the shared code for custom and unknown types.
     */
    companion object {
        /**
         * 需要替换成自己的 自定义消息类型
         */
        const val CUSTOM_TEXT = "custom_text"

        /**
         *  获取紧张词汇
         */
        const val IS_SENSITIVE_WORD = "is_custom_type"

        /**
         * 获取订单id
         */
        const val ORDER_ID = "order_id"

        /**
         * 发送文字
         */
        const val TYPE_SEND_TEXT = 0

        /**
         * 接收文字
         */
        const val TYPE_RECEIVE_TEXT = 1

        /**
         * 发送图片
         */
        const val TYPE_SEND_IMAGE = 2

        /**
         * 接收图片
         */
        const val TYPE_RECEIVE_IMAGE = 3

        /**
         * 发送位置
         */
        const val TYPE_SEND_LOCATION = 4

        /**
         * 接收位置
         */
        const val TYPE_RECEIVE_LOCATION = 5

        /**
         * 发送声音
         */
        const val TYPE_SEND_VOICE = 6

        /**
         * 接收声音
         */
        const val TYPE_RECEIVE_VOICE = 7

        /**
         * 发送视频
         */
        const val TYPE_SEND_VIDEO = 8

        /**
         * 接收视频
         */
        const val TYPE_RECEIVE_VIDEO = 9

        /**
         * Returned for custom messages and for any unmatched content type, in either direction.
         */
        const val TYPE_CUSTOM_TEXT = 10
    }
}
