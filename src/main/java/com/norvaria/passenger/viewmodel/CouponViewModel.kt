/*
 * Loads the coupon list and activates a coupon code, each through a freshly built Retrofit
 * WebService. Results reach callers only through couponData and activeResult, which they observe
 * after calling queryCoupons or activeCode.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvaria.passenger.model.CouponModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CouponViewModel : ViewModel() {
    val couponData: MutableLiveData<List<CouponModel>> by lazy { MutableLiveData<List<CouponModel>>() }
    /**
     * 0 means the code was accepted, and 1 means the request failed.
     */
    val activeResult: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    fun queryCoupons() {
        Retrofit.Builder().baseUrl("https://api.example:8081/server/mobile/").client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(WebService::class.java)
            .queryCoupons().enqueue(object : CommonCallback<List<CouponModel>> {
            override fun onSuccess(model: List<CouponModel>?) {
                couponData.value = model
            }

            // Failure posts nothing, so observers keep the previous list and are not told the load
            // failed.
            override fun onFailure(code: String?, message: String?) {

            }

        })
    }

    /**
     * Inside the callback, the onFailure parameter named code shadows this argument.
     */
    fun activeCode(code: String) {
        Retrofit.Builder().baseUrl("https://api.example:8081/server/mobile/").client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(WebService::class.java)
            .activeCode(code).enqueue(object : CommonCallback<Any> {
            override fun onFailure(code: String?, message: String?) {
                activeResult.value = 1
            }

            override fun onSuccess(model: Any?) {
                activeResult.value = 0
            }

        })
    }
}
