// Stand-in for JMessage (cn.jpush.im.android.api.event): the events JMessageClient delivers to its
// registered receivers' onEvent / onEventMainThread methods.
package cn.jpush.im.android.api.event

import cn.jpush.im.android.api.model.Message

class MessageEvent(val message: Message)

class OfflineMessageEvent(val offlineMessageList: List<Message>)

class MessageReceiptStatusChangeEvent(val messageReceiptMetas: List<MessageReceiptMeta>) {
    class MessageReceiptMeta(val serverMsgId: Long, val unReceiptCnt: Int)
}
