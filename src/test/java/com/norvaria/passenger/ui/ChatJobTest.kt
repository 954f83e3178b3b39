/*
 * Tests the chat screen and the conversation list against the JMessage IM client as the test
 * environment provides it. chatWithDriver is the shared setup for all three tests. It signs in to
 * the backend and to IM, advances a new order until a driver holds it (status 3), and reads the
 * driver's ownerId from the order. It then stores a single conversation tagged with the order id
 * in SelectedConversation before building ChatActivity. texts() lays the message list out so its
 * rows exist and returns their texts. The tests cover sending and receiving until the trip ends,
 * resending after a failed send, and listing a conversation that has no messages.
 */
package com.norvaria.passenger.ui

import android.app.AlertDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.api.BasicCallback
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.livedata.SelectedConversation
import com.norvaria.passenger.settle
import com.norvaria.passenger.ui.adapter.ConversationListAdapter
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class ChatJobTest {
    /**
     * A getter, so each access reads the current TestBackend.server.
     */
    private val server get() = TestBackend.server

    /** Signs in (backend and IM, as LoginActivity does), orders a 快车 a driver accepts, and opens the chat as the trip screen does. */
    private fun chatWithDriver(phone: String): Pair<ChatActivity, String> {
        // login returns the user id, which is also the IM user name registered and signed in on
        // the next two lines; their callbacks ignore the result.
        val userId = TestBackend.login(phone)
        JMessageClient.register(userId, "IM_PASSWORD_PLACEHOLDER", null, object : BasicCallback() { override fun gotResult(p0: Int, p1: String?) {} })
        JMessageClient.login(userId, "IM_PASSWORD_PLACEHOLDER", object : BasicCallback() { override fun gotResult(p0: Int, p1: String?) {} })
        val web = TestBackend.web
        val id = TestBackend.order()
        // Advances one step at a time until status 3; an order that never reaches 3 keeps this
        // loop running.
        while (server.orderStatus(id) != 3) server.advanceOrder(id)
        // Each !! throws if the response, its data, the order or its ownerId is missing, which
        // fails the setup.
        val ownerId = web.queryOrderById(id).execute().body()!!.data!!.order!!.ownerId!!
        // The order id is stored as the conversation's extra; the first test reads it back from
        // SelectedConversation to drive the order to completion.
        SelectedConversation.value = Conversation.createSingleConversation(ownerId, "YOUR_JPUSH_APP_KEY")!!.apply { updateConversationExtra(id) }
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        settle(0.5)
        return activity to ownerId
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out. measure(0, 0) passes
     * unspecified specs, then layout gives it a 1080×1920 area, so only rows that fit are
     * returned.
     */
    private fun ChatActivity.texts() = findViewById<RecyclerView>(R.id.rv_messages).run {
        measure(0, 0); layout(0, 0, 1080, 1920)
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString() }
    }

    @Test
    fun sendsTypedTextAndGetsTheDriversAnswerUntilTheTripEnds() {
        val (activity, driver) = chatWithDriver("13800000451")
        val send = activity.findViewById<View>(R.id.btn_send)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chat_container).visibility)
        // Whitespace-only input must keep send disabled, and real text on the next lines enables
        // it.
        activity.findViewById<EditText>(R.id.et_content).setText("   ")
        assertFalse(send.isEnabled)
        activity.findViewById<EditText>(R.id.et_content).setText("我在门口")
        assertTrue(send.isEnabled)
        send.performClick()
        // A send clears the input field.
        assertEquals("", activity.findViewById<EditText>(R.id.et_content).text.toString())
        JMessageClient.deliverIncoming(driver, "好的，马上到")
        settle(0.5)
        // Rows appear in arrival order: the passenger's own message first, then the driver's
        // reply.
        assertEquals(listOf("我在门口", "好的，马上到"), activity.texts())

        val order = SelectedConversation.value!!.extra!!
        // Drives the order to status 5, then pays it from a 500 balance so the trip is finished
        // before the next incoming message.
        while (server.orderStatus(order) != 5) server.advanceOrder(order)
        server.setBalance("13800000451", 500.0)
        assertTrue(server.completePayment(order, 0.0))
        JMessageClient.deliverIncoming(driver, "谢谢")
        settle(0.5)
        // Once the order is paid, the next incoming message makes the screen swap the chat for the
        // no-chat container.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_chat_container).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chat_container).visibility)
    }

    @Test
    fun aFailedSendOffersToResend() {
        val (activity, _) = chatWithDriver("13800000452")
        // Logging out of IM makes the next send fail, so the message row gets its failed state.
        JMessageClient.logout()
        activity.findViewById<RecyclerView>(R.id.rv_quick_input).run {
            measure(0, 0); layout(0, 0, 1080, 1920)
            // The quick-input row at index 4 sends the phrase checked below; the list must be laid
            // out first for getChildAt to find it.
            getChildAt(4).performClick()
        }
        val list = activity.findViewById<RecyclerView>(R.id.rv_messages)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("好的，我知道了。", list.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
        // Tapping the failure icon of the row opens a dialog that offers to resend.
        list.getChildAt(0).findViewById<View>(R.id.iv_state).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // signed in again, the resend goes out and its row is shown once, delivered
        val userId = PassengerApp.instance.sharedPreferences.userId!!
        JMessageClient.login(userId, "IM_PASSWORD_PLACEHOLDER", object : BasicCallback() { override fun gotResult(p0: Int, p1: String?) {} })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(0.5)
        // Only one row remains after the resend: the message is not duplicated, and its state
        // reads delivered.
        assertEquals(listOf("好的，我知道了。"), activity.texts())
        assertEquals("送达", list.getChildAt(0).findViewById<TextView>(R.id.tv_state).text.toString())
    }

    @Test
    fun aConversationWithoutMessagesIsListed() {
        chatWithDriver("13800000453")
        // The adapter is fed the IM conversation list directly, and row 0 is created and bound by
        // hand with a FrameLayout as parent.
        val adapter = ConversationListAdapter().apply { setNewData(JMessageClient.getConversationList()) }
        val row = adapter.onCreateViewHolder(FrameLayout(PassengerApp.instance), adapter.getItemViewType(0))
        adapter.onBindViewHolder(row, 0)
        // Even with no messages yet, the row shows the conversation's title as its name.
        assertEquals(SelectedConversation.value!!.title, row.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
