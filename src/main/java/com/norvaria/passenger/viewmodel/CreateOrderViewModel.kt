/*
 * Sends new local and intercity ride orders through netRepository and reports each result in its
 * own LiveData. Both paths convert the start and end points with toBD09 before sending. Both also
 * put either the created-order model or the failure code into an Any-typed holder.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvaria.passenger.model.OrderGeneratedModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.netRepository
import com.norvaria.passenger.util.toBD09

class CreateOrderViewModel : ViewModel() {
    /**
     * Typed Any because it carries an OrderGeneratedModel on success or the failure code String,
     * possibly null, on failure; observers must check the type before use.
     */
    val orderData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val intercityOrderData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    /**
     * Optional arguments default to null and are passed through unchanged, leaving
     * netRepository.createOrder to decide how a null field is sent.
     */
    fun createOrder(
        start: PoiInfo, end: PoiInfo, isBooking: Boolean, bookingTime: String?, phone: String?,
        proxyName: String?,
        proxyPhone: String?,
        useType: Int,
        num: Int? = null,
        carType: Int? = null,
        carMode: Int? = null,
        remark: String? = null,
        thank_fee: String? = null,
        from_owner_id: String? = null
    ) {

        // isBooking is sent as pretype "1" when true and "0" when false, with bookingTime passed
        // unchanged either way. Start and end city and district go in positionally before the
        // named arguments.
        netRepository.createOrder(
            start.city,
            start.district,
            end.city,
            end.district,
            start.title,
            start.point.toBD09(),
            end.title,
            end.point.toBD09(),
            username = phone,
            proxy_username = proxyName,
            proxy_phone = proxyPhone,
            pretype = if (isBooking) "1" else "0",
            pretime = bookingTime,
            book_type = useType,
            car_model = carType,
            passenger_num = num,
            remark = remark,
            cc_usercar_type = carMode,
            thank_fee = thank_fee,
            driverId = from_owner_id
        )
            .enqueue(object : CommonCallback<OrderGeneratedModel> {
                override fun onSuccess(model: OrderGeneratedModel?) {
                    orderData.value = model
                }

                override fun onFailure(code: String?, message: String?) {
                    orderData.value = code
                }
            })

    }

    fun createIntercityOrder(
        start: PoiInfo, end: PoiInfo, bookingTime: String?, phone: String?, proxyName: String?,
        proxyPhone: String?, useCarType: Int, flag: Int, carTypeId: String? = null,
        num: Int? = null, remark: String? = null, thank_fee: String? = null
    ) {

        // Arguments are positional, so their order must follow createIntercityOrder's parameter
        // list. phone, proxyName, proxyPhone and bookingTime are all String? and easy to swap by
        // mistake.
        netRepository.createIntercityOrder(
            start.title,
            start.point.toBD09(),
            end.title,
            end.point.toBD09(),
            phone,
            proxyName,
            proxyPhone,
            bookingTime,
            useCarType,
            flag,
            carTypeId, num, remark, thank_fee
        )
            .enqueue(object : CommonCallback<OrderGeneratedModel> {
                override fun onSuccess(model: OrderGeneratedModel?) {
                    intercityOrderData.value = model
                }

                override fun onFailure(code: String?, message: String?) {
                    intercityOrderData.value = code
                }

            })
    }
}
