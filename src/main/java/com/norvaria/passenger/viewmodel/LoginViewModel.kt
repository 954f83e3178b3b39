/*
 * Sends a phone number and code through netRepository and reports the outcome in the single
 * loginData LiveData, so repeated doLogin calls feed the same observers.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvaria.passenger.model.LoginModel
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.netRepository

class LoginViewModel:ViewModel() {

    val loginData by lazy { MutableLiveData<LoginModel>() }
    fun doLogin(phone:String, code:String){
        netRepository.doLogin(phone, code).enqueue(object : CommonCallback<LoginModel>{
            override fun onSuccess(model: LoginModel?) {
                loginData.value = model
            }
            override fun onFailure(code: String?, message: String?) {
                // Observers receive null on failure, so they must null-check before reading the
                // model.
                loginData.value = null
            }
        })
    }
}
