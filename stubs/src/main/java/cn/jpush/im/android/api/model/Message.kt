// Stand-in for JMessage (cn.jpush.im.android.api.model): a message kept in memory by the JMessage
// stand-in (see JMessageClient).
package cn.jpush.im.android.api.model

import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.enums.MessageStatus
import cn.jpush.im.api.BasicCallback

class Message internal constructor(val content: MessageContent, val direct: MessageDirect, val fromUser: UserInfo) {
    val contentType: ContentType get() = content.contentType
    val createTime = System.currentTimeMillis()
    var status = if (direct == MessageDirect.send) MessageStatus.created else MessageStatus.receive_success
        internal set
    var serverMessageId: Long? = null
        internal set
    /** How many receivers have not read it yet (read receipts). */
    var unreceiptCnt = 0
    private var read = direct == MessageDirect.send
    internal var sendCompleteCallback: BasicCallback? = null

    val isSendCompleteCallbackExists: Boolean get() = sendCompleteCallback != null

    fun setOnSendCompleteCallback(callback: BasicCallback) {
        sendCompleteCallback = callback
    }

    fun haveRead() = read

    fun setHaveRead(callback: BasicCallback) {
        read = true
        callback.gotResult(0, "Success")
    }
}
