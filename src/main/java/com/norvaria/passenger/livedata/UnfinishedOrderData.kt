/*
 * Fetches the unfinished-order list through checkUnfinishedOrder and publishes it to observers as
 * LiveData. A fetch starts by itself when the data gains an active observer while logged in, and
 * getUnfinishedOrder can also be called directly to refresh.
 */
package com.norvaria.passenger.livedata

import androidx.lifecycle.MutableLiveData
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UnfinishedOrderData : MutableLiveData<List<OrderModel>>() {


    /**
     * Runs each time the active-observer count goes from zero to one, so every returning observer
     * triggers a new fetch; nothing is requested while PassengerApp.login is false.
     */
    override fun onActive() {
        if (PassengerApp.login) {
            getUnfinishedOrder()
        }
    }

    fun getUnfinishedOrder() {
        // A new Retrofit instance and WebService proxy are built on every call.
        Retrofit.Builder().baseUrl("https://api.example:8081/server/mobile/").client(HttpFactory.client).addConverterFactory(GsonConverterFactory.create()).build().create(
            WebService::class.java).checkUnfinishedOrder().enqueue(object : CommonCallback<List<OrderModel>> {
            override fun onSuccess(model: List<OrderModel>?) {
                // Publishes a mutable copy of the list; a null body stays null.
                value = model?.toMutableList()
            }

            override fun onFailure(code: String?, message: String?) {
                // Failure also publishes null, so observers see the same value as for a success
                // with no body.
                value = null
            }
        })
    }
}
