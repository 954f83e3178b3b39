// Stand-in for JMessage (cn.jpush.im.android.api.JMessageClient): there is no IM server here, so users,
// their single conversations and messages live in memory in the app's process. register/login/logout,
// my info, sending (the message is stored, its callback answers), conversation list, unread counts and
// events to registered receivers work as the app calls them.
// TEST HOOK (not part of the real API): JMessageClient.deliverIncoming(fromUserName, text) delivers an
// incoming text message from that user (e.g. the driver) to the logged-in user, as a MessageEvent.
package cn.jpush.im.android.api

import android.os.Handler
import android.os.Looper
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.MessageDirect
import cn.jpush.im.android.api.enums.MessageStatus
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback
import java.lang.reflect.InvocationTargetException

object JMessageClient {
    private class Account(val password: String, val info: UserInfo) {
        val conversations = mutableListOf<Conversation>()
    }

    private val accounts = HashMap<String, Account>()
    private var me: Account? = null
    private var entered: String? = null
    private var lastServerId = 0L
    private val receivers = mutableListOf<Any>()

    /** 898001: the user name is taken (LoginActivity then logs in). */
    @JvmStatic
    @Synchronized
    fun register(userName: String?, password: String, info: RegisterOptionalUserInfo?, callback: BasicCallback) {
        if (userName.isNullOrEmpty()) return callback.gotResult(1, "invalid user name")
        if (accounts.containsKey(userName)) return callback.gotResult(898001, "user exist")
        accounts[userName] = Account(password, UserInfo(userName).apply { nickname = info?.nickname })
        callback.gotResult(0, "Success")
    }

    @JvmStatic
    @Synchronized
    fun login(userName: String?, password: String, callback: BasicCallback) {
        val account = userName?.let { accounts[it] }
        if (account == null || account.password != password) return callback.gotResult(1, "invalid user name or password")
        me = account
        callback.gotResult(0, "Success")
    }

    @JvmStatic
    @Synchronized
    fun logout() {
        me = null
        entered = null
    }

    @JvmStatic
    fun getMyInfo(): UserInfo? = me?.info

    @JvmStatic
    fun updateMyInfo(field: UserInfo.Field, info: UserInfo, callback: BasicCallback) {
        val mine = me?.info ?: return callback.gotResult(1, "not logged in")
        when (field) {
            UserInfo.Field.nickname -> mine.nickname = info.nickname
        }
        callback.gotResult(0, "Success")
    }

    /** The logged-in user's conversations, the latest message first; null while nobody is logged in. */
    @JvmStatic
    @Synchronized
    fun getConversationList(): MutableList<Conversation>? =
        me?.conversations?.sortedByDescending { it.latestTime }?.toMutableList()

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun getSingleConversation(userName: String, appKey: String? = null): Conversation? =
        me?.conversations?.firstOrNull { (it.targetInfo as UserInfo).userName == userName }

    @Synchronized
    internal fun conversationWith(userName: String): Conversation? {
        val account = me ?: return null
        return getSingleConversation(userName)
            ?: Conversation(accounts[userName]?.info ?: UserInfo(userName), account.info).also { account.conversations += it }
    }

    @JvmStatic
    @Synchronized
    fun getAllUnReadMsgCount(): Int = me?.conversations?.sumOf { it.unReadMsgCnt } ?: 0

    /** While a conversation is entered, messages arriving in it don't count as unread. */
    @JvmStatic
    fun enterSingleConversation(userName: String, appKey: String?) {
        entered = userName
    }

    @JvmStatic
    fun exitConversation() {
        entered = null
    }

    /** Sent to the server stand-in in memory: it succeeds while a user is logged in. */
    @JvmStatic
    @Synchronized
    fun sendMessage(message: Message, options: MessageSendingOptions?) {
        if (me == null) {
            message.status = MessageStatus.send_fail
            message.sendCompleteCallback?.gotResult(1, "not logged in")
            return
        }
        message.status = MessageStatus.send_success
        message.serverMessageId = ++lastServerId
        // the receiver has not read it yet
        message.unreceiptCnt = if (options?.isNeedReadReceipt == true) 1 else 0
        message.sendCompleteCallback?.gotResult(0, "Success")
    }

    @JvmStatic
    @Synchronized
    fun registerEventReceiver(receiver: Any) {
        if (receiver !in receivers) receivers += receiver
    }

    @JvmStatic
    @Synchronized
    fun unRegisterEventReceiver(receiver: Any) {
        receivers -= receiver
    }

    /**
     * TEST HOOK: an incoming text message from fromUserName to the logged-in user. It is stored in
     * their conversation (made if new), counts as unread unless that conversation is entered, and a
     * MessageEvent goes to every registered receiver. Returns the message; null while nobody is logged in.
     */
    @JvmStatic
    fun deliverIncoming(fromUserName: String, text: String): Message? {
        val message = synchronized(this) {
            val conversation = conversationWith(fromUserName) ?: return null
            val from = conversation.targetInfo as UserInfo
            conversation.add(Message(TextContent(text), MessageDirect.receive, from).also { it.serverMessageId = ++lastServerId },
                entered != fromUserName)
        }
        post(MessageEvent(message))
        return message
    }

    /**
     * Calls each receiver's public onEvent(E) on this thread and onEventMainThread(E) on the main
     * thread (at once when already there), for the event's class E.
     */
    private fun post(event: Any) {
        val mainLooper = Looper.getMainLooper()
        for (receiver in synchronized(this) { receivers.toList() }) {
            for (method in receiver.javaClass.methods) {
                if (method.name != "onEvent" && method.name != "onEventMainThread") continue
                if (method.parameterTypes.size != 1 || !method.parameterTypes[0].isInstance(event)) continue
                val call = {
                    try {
                        method.invoke(receiver, event)
                    } catch (e: InvocationTargetException) {
                        throw e.cause ?: e
                    }
                }
                if (method.name == "onEvent" || Looper.myLooper() == mainLooper) call()
                else Handler(mainLooper).post { if (receiver in receivers) call() }
            }
        }
    }
}
