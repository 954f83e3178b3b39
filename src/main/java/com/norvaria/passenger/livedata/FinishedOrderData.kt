/*
 * Loads one page of finished orders from the server into observable data. Each time an observer
 * becomes active, onActive calls getFinishedOrder. That call requests the pageNum and pageSize
 * fixed at construction. On success it posts the result copied into a mutable list, and on failure
 * it posts null.
 */
package com.norvaria.passenger.livedata

import androidx.lifecycle.MutableLiveData

import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FinishedOrderData(private val pageNum: Int, private val pageSize: Int) : MutableLiveData<MutableList<OrderModel>>() {

    fun getFinishedOrder() {
        Retrofit.Builder()
                .baseUrl("https://passenger.example:8081/server/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(WebService::class.java)
                .getFinishedOrder(pageNum, pageSize)
                .enqueue(object : CommonCallback<List<OrderModel>> {
                    override fun onSuccess(data: List<OrderModel>?) {
                        // A null body also gives null, the same outcome as a failure.
                        value = data?.toMutableList()
                    }

                    override fun onFailure(code: String?, message: String?) {
                        value = null
                    }
                })
    }

    override fun onActive() {
        // Runs on every transition to active, so returning to a screen fetches the page again.
        getFinishedOrder()
    }
}
