/*
 * Loads the notification list through a WebService built on the spot from HttpFactory.client and
 * Gson. queryMessage returns a fresh LiveData on each call and fills it with the list when the
 * request succeeds.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvaria.passenger.model.NotificationModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MessageViewModel: ViewModel() {
    fun queryMessage():LiveData<List<NotificationModel>>{
        val data = MutableLiveData<List<NotificationModel>>()
        // Retrofit is rebuilt for each query, so calling queryMessage twice sends two requests and
        // yields two independent LiveData objects.
        Retrofit.Builder()
                .baseUrl("https://server.example:8081/LepinServer/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .getMessage()
                .enqueue(object : CommonCallback<List<NotificationModel>>{
                    override fun onSuccess(model: List<NotificationModel>?) {
                        // The model is nullable, so observers may receive null even on success.
                        data.value=model
                    }

                    override fun onFailure(code: String?, message: String?) {
                    }

                })
        return data
    }
}
