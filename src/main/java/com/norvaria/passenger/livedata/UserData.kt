/*
 * Loads the user's profile through queryUser and exposes it as read-only LiveData, refreshing when
 * an observer becomes active while logged in; getInfo refreshes on demand.
 */
package com.norvaria.passenger.livedata

import androidx.lifecycle.LiveData
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.model.UserModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserData : LiveData<UserModel>() {


    override fun onActive() {
        if (PassengerApp.login) {
            getInfo()
        }
    }

    fun getInfo() {
        // Builds a fresh Retrofit client and WebService proxy for each request.
        Retrofit.Builder().baseUrl("https://api.example:8081/server/mobile/").client(HttpFactory.client).addConverterFactory(GsonConverterFactory.create()).build().create(
            WebService::class.java).queryUser().enqueue(object : CommonCallback<UserModel> {
            override fun onSuccess(model: UserModel?) {
                // Assigning value works here because LiveData exposes its setter only to
                // subclasses.
                value = model
            }

            override fun onFailure(code: String?, message: String?) {
                // A failed request overwrites any earlier profile with null.
                value = null
            }
        })
    }
}
