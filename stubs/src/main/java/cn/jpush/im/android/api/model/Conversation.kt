// Stand-in for JMessage (cn.jpush.im.android.api.model): a single (one-to-one) conversation of the
// logged-in user, kept in memory by the JMessage stand-in (see JMessageClient).
package cn.jpush.im.android.api.model

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.enums.MessageDirect

class Conversation internal constructor(private val target: UserInfo, private val me: UserInfo) {
    private val messages = mutableListOf<Message>()

    /** The other user (a UserInfo). */
    val targetInfo: Any get() = target
    val title: String get() = target.nickname ?: target.userName
    var extra: String? = null
        private set
    var unReadMsgCnt = 0
        private set
    val allMessage: List<Message> get() = messages.toList()
    /** null while the conversation has no message. */
    val latestMessage: Message? get() = messages.lastOrNull()

    fun updateConversationExtra(extra: String?): Boolean {
        this.extra = extra
        return true
    }

    fun resetUnreadCount(): Boolean {
        unReadMsgCnt = 0
        return true
    }

    /** The message is stored in this conversation at once; JMessageClient.sendMessage sends it. */
    fun createSendMessage(content: MessageContent): Message = add(Message(content, MessageDirect.send, me))

    internal fun add(message: Message, unread: Boolean = false): Message {
        messages += message
        if (unread) unReadMsgCnt++
        return message
    }

    internal val latestTime get() = messages.lastOrNull()?.createTime ?: 0L

    companion object {
        /** The logged-in user's conversation with userName, made if new; null while nobody is logged in. */
        @JvmStatic
        @JvmOverloads
        fun createSingleConversation(userName: String, appKey: String? = null): Conversation? =
            JMessageClient.conversationWith(userName)
    }
}
