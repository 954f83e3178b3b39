/*
 * Fetches one order's detail through a WebService that it builds itself instead of using
 * netRepository. The returned LiveData receives the order info or null, and it stays empty until
 * the asynchronous response arrives.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvaria.passenger.model.SimpleOrderModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EvaluatedViewModel:ViewModel() {

    fun queryOrderDetail(id:String):LiveData<SimpleOrderModel.Info?>{
        val data = MutableLiveData<SimpleOrderModel.Info?>()
        // A new Retrofit instance is built on every call and shares only HttpFactory.client; Gson
        // converts the body into SimpleOrderModel.
        Retrofit.Builder()
                .baseUrl("https://server.example:8081/LepinServer/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .queryOrderDetail(id)
                .enqueue(object : Callback<SimpleOrderModel> {
                    override fun onFailure(call: Call<SimpleOrderModel>, t: Throwable) {
                        data.value = null
                    }

                    override fun onResponse(call: Call<SimpleOrderModel>, response: Response<SimpleOrderModel>) {
                        val body = response.body()
                        // A missing body makes returnCode null, so it falls to else; only
                        // returnCode "00" publishes netSendsingle, which may itself still be null.
                        when(body?.returnCode){
                            "00"->{
                                data.value = body.netSendsingle
                            }
                            else->data.value = null
                        }
                    }
                })
        return data
    }
}
