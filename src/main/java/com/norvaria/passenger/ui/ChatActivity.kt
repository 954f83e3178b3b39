/*
 * Shows a one-to-one chat for a conversation that the view model supplies, sends typed and
 * quick-reply text through JMessageClient, and keeps the message list in step with SDK events.
 * initUI wires the views first. When the conversation LiveData emits, it fills the history and
 * starts an order-status query, and that query's result decides whether the input area or a closed
 * notice is shown. Sending needs the conversation to have arrived, because the lateinit field is
 * set only by that observer. The event receiver registered at the end of initUI is released in
 * onDestroy.
 */
package com.norvaria.passenger.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.Observer
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent
import cn.jpush.im.android.api.event.OfflineMessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.api.BasicCallback
import com.norvaria.passenger.R
import com.norvaria.passenger.model.ChatMsgEntity
import com.norvaria.passenger.ui.adapter.ChatMessageAdapter
import com.norvaria.passenger.util.SoftKeyboardUtil
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.setDivider
import com.norvaria.passenger.viewmodel.ChatViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_chat.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class ChatActivity : BaseActivity<ChatViewModel>() {

    /**
     * Holds ChatMsgEntity wrappers; apart from the full replace when history loads, new rows
     * arrive only through addMessageToList.
     */
    private lateinit var messageAdapter: ChatMessageAdapter

    /**
     * Assigned only in the conversation observer; sending, resending or going back before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var conversation: Conversation

    override val layoutResID: Int get() {
        return R.layout.activity_chat
    }

    /**
     * Taken from the conversation's extra; while null, no order-status query is made.
     */
    private var currentOrderId: String? = null

    override fun initUI() {
        setQuickInputList(createQuickInputTexts())

        // A checked toggle shows the keyboard and an unchecked one hides it.
        btn_input_mode.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                showSoftInput()
            } else {
                dismissSoftInput()
            }
        }

        // Setting isChecked fires the toggle listener above, so gaining focus also opens the
        // keyboard and losing it closes the keyboard.
        et_content.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            btn_input_mode.isChecked = hasFocus
        }

        // While the keyboard shows, the quick-reply list is hidden. When it closes, the list
        // returns and focus is cleared, which unchecks the toggle through the focus listener.
        SoftKeyboardUtil.assistActivity(this).setOnSoftInputSwitchListener { isShown ->
            if (isShown) {
                if (!et_content.isFocused) et_content.requestFocus()
                rv_quick_input.visibility = View.GONE
            } else {
                rv_quick_input.visibility = View.VISIBLE
                if (et_content.isFocused) et_content.clearFocus()
            }
            // On an empty list lastIndex is -1.
            rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
        }

        messageAdapter = ChatMessageAdapter(null)
        rv_messages.adapter = messageAdapter
        // A touch-down on the message list hides the keyboard and consumes the event; other
        // actions return false and pass through.
        rv_messages.setOnTouchListener { v, event ->
            if (event.action == android.view.MotionEvent.ACTION_DOWN) {
                dismissSoftInput()
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }

        // Picks between the closed notice and the chat input. For example, status 6 shows
        // no_chat_container, while status 3 shows chat_container; both branches then scroll to the
        // newest row.
        viewModel.orderStatusData.observe(this, Observer {
            // chatting is closed for these order states
            if (it == 1 ||
                it == 2 ||
                it == 6 ||
                it == 7 ||
                it == 8 ||
                it == 9) {
                no_chat_container.visibility = View.VISIBLE
                chat_container.visibility = View.GONE
                rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
            } else {
                no_chat_container.visibility = View.GONE
                chat_container.visibility = View.VISIBLE
                rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
            }
        })

        viewModel.conversation.observe(this, Observer {
            conversation = it
            currentOrderId = it.extra
            // The result arrives through orderStatusData, handled by the observer above.
            currentOrderId?.let { orderId -> viewModel.queryOrderStatus(orderId) }
            val targetInfo = it.targetInfo as UserInfo
            JMessageClient.enterSingleConversation(targetInfo.userName, "YOUR_JPUSH_APP_KEY")
            tv_title.text = it.title
            view_toolbar.setNavigationOnClickListener {
                onBackPressed()
            }

            val messages = it.allMessage
            // Replaces the whole list with the stored history, each message wrapped in a
            // ChatMsgEntity.
            messageAdapter.setNewData(messages.map { ChatMsgEntity(it) })
            // The state icon's tag is read as the row's Message. After a resend reports status 0,
            // only that row is redrawn.
            messageAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.iv_state -> {
                        val message = view.tag as Message
                        showResendDialog(message) {
                            messageAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }
        })
        // The send button is enabled only while the field holds non-blank text.
        et_content.textChangedListener {
            afterTextChanged { _, editable ->
                btn_send.isEnabled = !editable.isNullOrBlank()
            }
        }
        btn_send.setOnClickListener {
            val text = et_content.text.toString()
            if (!text.isBlank()) {
                sendTextMessage(text)
            }
        }
        JMessageClient.registerEventReceiver(this)
    }

    /**
     * Builds five quick replies, each with one coloured span. Offsets are character indexes with
     * the end excluded, so the first reply colours indexes 2 through 5.
     */
    private fun createQuickInputTexts(): MutableList<CharSequence> {
        return mutableListOf<CharSequence>().apply {
            this.add(SpannableStringBuilder("我的定位准确，可按导航来接我。").apply {
                setSpan(
                    ForegroundColorSpan(color(R.color.colorPrimary)),
                    2,
                    6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

            this.add(SpannableStringBuilder("我已到达起点，请尽快来接我吧。").apply {
                setSpan(
                    ForegroundColorSpan(color(R.color.colorPrimary)),
                    1,
                    6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

            this.add(SpannableStringBuilder("不好意思，我可能晚点到，请等我一下。").apply {
                setSpan(
                    ForegroundColorSpan(color(R.color.colorPrimary)),
                    12,
                    17,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

            this.add(SpannableStringBuilder("马上就到，麻烦你稍等一下。").apply {
                setSpan(
                    ForegroundColorSpan(color(R.color.colorPrimary)),
                    5,
                    12,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

            this.add(SpannableStringBuilder("好的，我知道了。").apply {
                setSpan(
                    ForegroundColorSpan(color(R.color.colorPrimary)),
                    3,
                    7,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            })

        }
    }

    private fun setQuickInputList(texts: MutableList<CharSequence>) {
        // Tapping a quick reply sends it at once; toString drops the colour span.
        rv_quick_input.setDivider(1)
        rv_quick_input.adapter = object : BaseQuickAdapter<CharSequence, BaseViewHolder>(
            R.layout.item_quick_input,
            texts
        ) {
            override fun convert(helper: BaseViewHolder, item: CharSequence?) {
                helper.setText(R.id.tv_content, item)
            }

        }.apply {
            setOnItemClickListener { _, _, position ->
                sendTextMessage(texts[position].toString())
            }
        }
    }

    /**
     * The sent message is appended, and the input cleared, only inside the completion callback,
     * whatever the status. On status 803009, a CustomContent message flagged is_custom_type is
     * also created and appended locally without being sent.
     */
    private fun sendTextMessage(text: String) {
        val textContent = TextContent(text)
        val message = conversation.createSendMessage(textContent)
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(status: Int, desc: String?) {
                addMessageToList(message, true)
                if (status == 803009) {
                    val content = CustomContent()
                    content.setBooleanValue("is_custom_type", true)
                    val customMessage = conversation.createSendMessage(content)
                    addMessageToList(customMessage, false)
                }
            }
        })
        // Read receipts are requested so that MessageReceiptStatusChangeEvent can later update the
        // row's unreceipt count.
        sendMessage(message, true)
    }

    private fun showResendDialog(message: Message, onYes: () -> Unit) {
        // Choosing no does nothing. On yes, the same Message object is sent again with a new
        // callback, and the row refreshes only on status 0.
        alert("是否重新发送？") {
            positiveButton(android.R.string.yes) {
                // Replaces an existing callback, such as the one set in sendTextMessage, which would
                // add the message to the list a second time.
                message.setOnSendCompleteCallback(object : BasicCallback() {
                    override fun gotResult(status: Int, desc: String?) {
                        if (status == 0) {
                            onYes()
                        }
                    }
                })
                sendMessage(message, true)
            }
            negativeButton(android.R.string.no) {
            }
        }.show()
    }

    private fun showSoftInput() {
        // Focus is requested first so the keyboard opens for the edit field.
        if (!et_content.isFocused) et_content.requestFocus()
        inputMethodManager.showSoftInput(et_content, 0)
    }

    private fun dismissSoftInput() {
        // Uses the edit field's window token, so the keyboard closes whichever view holds focus.
        inputMethodManager.hideSoftInputFromWindow(et_content.windowToken, 0)
    }

    /**
     * Appends, scrolls to the new last row, and clears the input only for the user's own sends.
     * Incoming and locally created messages pass false so a draft survives.
     */
    private fun addMessageToList(message: Message, isClearInput: Boolean) {
        messageAdapter.addData(ChatMsgEntity(message))
        rv_messages.scrollToPosition(messageAdapter.data.lastIndex)
        if (isClearInput) et_content.setText("")
    }

    /**
     * Defaults to no read receipt, though every call in this class passes true.
     */
    private fun sendMessage(message: Message, isNeedReadReceipt: Boolean = false) {
        val options = MessageSendingOptions()
        options.isNeedReadReceipt = isNeedReadReceipt
        JMessageClient.sendMessage(message, options)
    }

    /**
     * After the default back handling, the unread count is reset and the SDK is told the chat is
     * no longer active.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        conversation.resetUnreadCount()
        JMessageClient.exitConversation()
    }

    /**
     * Each incoming message is appended, and the order status is queried again, so a status change
     * can close the chat while it is open.
     */
    fun onEventMainThread(event: MessageEvent) {
        val message = event.message
        addMessageToList(message, false)
        currentOrderId?.let {
            viewModel.queryOrderStatus(it)
        }
    }

    /**
     * An offline batch is appended in list order. An empty batch adds nothing and skips the status
     * query.
     */
    fun onEventMainThread(event: OfflineMessageEvent) {
        if (event.offlineMessageList.isNotEmpty()) {
            event.offlineMessageList.forEach {
                addMessageToList(it, false)
            }
            currentOrderId?.let {
                viewModel.queryOrderStatus(it)
            }
        }
    }

    /**
     * Each receipt meta carries a server message id and its new count of recipients who have not
     * yet read it.
     */
    fun onEventMainThread(event: MessageReceiptStatusChangeEvent) {
        val list = event.messageReceiptMetas
        list.forEach {
            updateMessageOfList(it.serverMsgId, it.unReceiptCnt)
        }
    }

    /**
     * Scans every row, because several rows may share the id. Rows whose serverMessageId is null,
     * such as messages not yet accepted by the server, never match.
     */
    private fun updateMessageOfList(serverMsgId: Long, unReceiptCnt: Int) {
        messageAdapter.data.forEachIndexed { position, chatMsgEntity ->
            val message = chatMsgEntity.message
            if (message.serverMessageId != null && message.serverMessageId == serverMsgId) {
                message.unreceiptCnt = unReceiptCnt
                messageAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration at the end of initUI, so no events reach this activity once
        // it is gone.
        JMessageClient.unRegisterEventReceiver(this)
        super.onDestroy()
    }
}
