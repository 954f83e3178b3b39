/*
 * Lists the chat conversations known to JMessageClient and opens the chat screen for the one
 * tapped. initUI registers the fragment as an event receiver, and each MessageEvent reloads the
 * whole list. A tap clears that conversation's unread count, stores it through the ViewModel and
 * then starts ChatActivity. onDestroy unregisters the receiver.
 */
package com.norvaria.passenger.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import com.norvaria.passenger.R
import com.norvaria.passenger.ui.adapter.ConversationListAdapter
import com.norvaria.passenger.viewmodel.ChatViewModel
import org.jetbrains.anko.internals.AnkoInternals

class ConversationFragment : BaseFragment<ChatViewModel>() {

    private lateinit var conversationListAdapter: ConversationListAdapter


    override val layoutResID: Int
        get() = R.layout.fragment_conversation

    override fun initUI(root: View) {

        JMessageClient.registerEventReceiver(this)
        conversationListAdapter = ConversationListAdapter()
        root.findViewById<RecyclerView>(R.id.rv_conversations).adapter = conversationListAdapter
        conversationListAdapter.setOnItemClickListener { _, _, position ->

            conversationListAdapter.getItem(position)!!
                    .apply {
                        resetUnreadCount()
                        viewModel.selectConversation(this)
                        // No extras are passed; the chosen conversation reaches the chat screen
                        // only through viewModel.selectConversation.
                        AnkoInternals.internalStartActivity(requireActivity(), ChatActivity::class.java, emptyArray())
                    }
        }

        refreshConversation()
    }

    private fun refreshConversation() {
        println("ConversationFragment.refreshConversation")
        val conversations = JMessageClient.getConversationList()
        conversationListAdapter.setNewData(conversations)
    }

    /**
     * Called for each MessageEvent sent to the receiver registered in initUI, and it rebuilds the
     * list from getConversationList.
     */
    fun onEventMainThread(event: MessageEvent) {
        println("ConversationFragment.onEventMainThread")
        refreshConversation()
    }

    override fun onResume() {
        super.onResume()

        // Redraws the rows on return, so an unread count cleared by a tap shows as cleared.
        conversationListAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so no events reach this fragment once it is
        // destroyed.
        JMessageClient.unRegisterEventReceiver(this)
        super.onDestroy()
    }
}
