package com.norvaria.passenger.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvaria.passenger.model.OrderGeneratedModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.getNetRepository
import com.norvaria.passenger.util.toBD09

class CreateOrderViewModel : ViewModel() {
    val orderData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val intercityOrderData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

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

        getNetRepository().createOrder(
            start.city,
            start.district,
            end.city,
            end.district,
            start.title,
            toBD09(start.point),
            end.title,
            toBD09(end.point),
            phone = phone,
            proxyName = proxyName,
            proxyPhone = proxyPhone,
            isBooking = if (isBooking) "1" else "0",
            bookingTime = bookingTime,
            useType = useType,
            carType = carType,
            num = num,
            remark = remark,
            carMode = carMode,
            thank_fee = thank_fee,
            from_owner_id = from_owner_id
        )
            .enqueue(object : CommonCallback<OrderGeneratedModel> {
                override fun onSuccess(model: OrderGeneratedModel?) {
                    orderData.value = model
                }

                override fun onFailure(code: String, message: String) {
                    orderData.value = code
                }
            })

    }

    fun createIntercityOrder(
        start: PoiInfo, end: PoiInfo, bookingTime: String?, phone: String?, proxyName: String?,
        proxyPhone: String?, useCarType: Int, flag: Int, carTypeId: String? = null,
        num: Int? = null, remark: String? = null, thank_fee: String? = null
    ) {

        getNetRepository().createIntercityOrder(
            start.title,
            toBD09(start.point),
            end.title,
            toBD09(end.point),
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

                override fun onFailure(code: String, message: String) {
                    intercityOrderData.value = code
                }

            })
    }
}
