/*
 * Tracks which chat conversation is selected and looks up an order's state. Selection writes into
 * the SelectedConversation object that conversation exposes, and queryOrderStatus posts results
 * into orderStatusData.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.jpush.im.android.api.model.Conversation
import com.norvaria.passenger.livedata.SelectedConversation
import com.norvaria.passenger.model.OrderStateModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ChatViewModel : ViewModel() {
    /**
     * SelectedConversation is a single object, so a selection made here is visible to any other
     * code reading it.
     */
    private val selectedConversation: SelectedConversation by lazy { SelectedConversation }
    val orderStatusData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    fun selectConversation(conversation: Conversation) {
        selectedConversation.value = conversation
    }

    val conversation: SelectedConversation get() = selectedConversation

    /**
     * A fresh Retrofit client is built per call. Success posts model?.state, which is null for an
     * empty body, while failure posts -1, so observers can tell the two apart.
     */
    fun queryOrderStatus(id: String) {
        Retrofit.Builder().baseUrl("https://api.example:8081/server/mobile/").client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(WebService::class.java)
            .queryOrderStatus(id)
            .enqueue(object : CommonCallback<OrderStateModel> {
                override fun onSuccess(model: OrderStateModel?) {
                    orderStatusData.value = model?.state
                }

                override fun onFailure(code: String?, message: String?) {
                    orderStatusData.value = -1
                }
            })
    }
}
