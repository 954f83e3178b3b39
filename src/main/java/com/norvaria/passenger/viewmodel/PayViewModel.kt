/*
 * Holds the payment screen's coupon state: the usable coupon list, the chosen coupon and the price
 * returned after a coupon is applied. selectCoupon reads the list that queryUsableCoupon filled,
 * and useCoupon posts its result to priceData.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvaria.passenger.model.CouponModel
import com.norvaria.passenger.model.UseFavorableModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PayViewModel:ViewModel() {
    val couponData by lazy { MutableLiveData<List<CouponModel>?>() }
    val selectedCoupon by lazy { MutableLiveData<CouponModel?>() }
    val priceData by lazy { MutableLiveData<UseFavorableModel?>() }//优惠后的价格

    /**
     * The query callbacks also call this, so a list set here is replaced when a pending query
     * completes.
     */
    fun setCouponData(list: List<CouponModel>?){
        couponData.value = list
    }

    /**
     * Returns the shared couponData rather than a new LiveData, so every caller observes the same
     * list; failure posts null.
     */
    fun queryUsableCoupon(orderId:String):LiveData<List<CouponModel>?>{
        Retrofit.Builder()
                .baseUrl("https://server.example:8081/LepinServer/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .queryUsableCoupons(orderId)
                .enqueue(object : CommonCallback<List<CouponModel>>{
                    override fun onSuccess(model: List<CouponModel>?) {
                        setCouponData(model)
                    }

                    override fun onFailure(code: String?, message: String?) {
                        setCouponData(null)
                    }

                })
        return couponData
    }
    /**
     * -1 clears the selection; any other position must index the current list, e.g. 0 picks its
     * first coupon, and a null list makes the selection null.
     */
    fun selectCoupon(position:Int){
        if(position == -1){
            selectedCoupon.value = null
        }else{
            selectedCoupon.value = couponData.value?.get(position)
        }

    }

    /**
     * Sends the chosen coupon for the order; priceData gets the returned model, or null on
     * failure.
     */
    fun useCoupon(orderId:String, couponId:String){
        Retrofit.Builder()
                .baseUrl("https://server.example:8081/LepinServer/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .notifyCoupon(orderId, couponId)
                .enqueue(object : CommonCallback<UseFavorableModel>{
                    override fun onSuccess(model: UseFavorableModel?) {
                        priceData.value = model
                    }

                    override fun onFailure(code: String?, message: String?) {
                        priceData.value = null
                    }

                })
    }

}
