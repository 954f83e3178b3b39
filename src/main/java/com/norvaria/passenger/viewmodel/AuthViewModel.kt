/*
 * Exposes the current user as LiveData, fetched through netRepository and editable locally.
 * Reading user fills the shared userData, and updateUser rewrites fields on whatever it holds.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvaria.passenger.model.UserModel
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.netRepository

class AuthViewModel : ViewModel() {
    private val userData: MutableLiveData<UserModel> by lazy { MutableLiveData<UserModel>() }

    /**
     * Every read sends a new queryUser request but returns the same holder; a failure posts null
     * instead of keeping the old user.
     */
    val user: LiveData<UserModel>
        get() {
            netRepository.queryUser().enqueue(object : CommonCallback<UserModel> {
                override fun onSuccess(model: UserModel?) {
                    userData.value = model
                }

                override fun onFailure(code: String?, message: String?) {
                    userData.value = null
                }
            })
            return userData
        }

    /**
     * If no user has loaded yet, the value stays null.
     */
    fun updateUser(name: String, card: String) {
        userData.value = userData.value?.copy(name = name, cardNo = card)
    }
}
