/*
 * Holds the state of a trip in progress: it polls the order from the network, sends order status
 * updates, and hands out driver track and driving route data. Order polling runs on a Timer that
 * keeps going until the view model is cleared. Order results and status updates reach observers
 * through shared LiveData fields, so each new request overwrites what earlier ones published.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.amap.api.maps.model.LatLng
import com.norvaria.passenger.livedata.DriveRouteData
import com.norvaria.passenger.livedata.DriverTrackData
import com.norvaria.passenger.model.LatestTrack
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.util.netRepository
import com.norvaria.passenger.network.callback.CommonCallback

import java.util.Timer

import kotlin.concurrent.timer

/**
 * 功能 ：    用来获取正在服务甲的订单的自动刷新的线程 以及订单的数据 以施行轮询
 */
class TripViewModel : ViewModel() {
    private val orderModel by lazy { MutableLiveData<OrderModel>() }
    private val orderStatusData by lazy { MutableLiveData<Int>() }
    private var orderLooper: Timer? = null //用来获取正在服务甲的订单的自动刷新的线程 以及订单的数据 以施行轮询
    private var trackData: LiveData<LatestTrack>? = null
    val driveRouteData by lazy { DriveRouteData() }

    //获取正在服务的订单
    fun getOrderById(orderId: String): LiveData<OrderModel> {
        if (orderLooper == null) {
            // Only the first call starts the timer, which fires at once and then every 5000 ms.
            // Later calls return the same LiveData, which keeps polling the first orderId.
            orderLooper = timer(initialDelay = 0L, period = 5000L) {
                queryOrderById(orderId)
            }
        }
        return orderModel
    }

    //取消线程
    private fun cancelOrderLooper() {
        orderLooper?.cancel()
    }

    private fun queryOrderById(orderId: String) {
        netRepository.queryOrderById(orderId)
                .enqueue(object : CommonCallback<OrderModel> {
                    override fun onSuccess(data: OrderModel?) {
                        orderModel.value = data
                    }

                    override fun onFailure(code: String?, msg: String?) {
                        // A failed query publishes null, so a null value means the latest refresh
                        // failed.
                        orderModel.value = null
                    }

                })
    }

    //清除所有定时任务
    override fun onCleared() {
        cancelOrderLooper()
        super.onCleared()
    }

    // 返回订单状态
    fun updateOrderStatus(id: String?, status: Int): LiveData<Int> {
        netRepository.updateOrderStatus(id, status)
                .enqueue(object : CommonCallback<Float> {
                    override fun onSuccess(data: Float?) {
                        // The returned Float is ignored. Every call reports on the same LiveData,
                        // with 0 for success and 1 for failure.
                        orderStatusData.value = 0
                    }

                    override fun onFailure(code: String?, msg: String?) {
                        orderStatusData.value = 1
                    }

                })
        return orderStatusData
    }

    fun listenLatestTrack(id: String): LiveData<LatestTrack> {
        // The track data is created once for the first id, so later calls with another id still
        // return the track data for the first one.
        if (trackData == null) trackData = DriverTrackData(id)
        return trackData!!
    }

    fun stopGetLatestTrack() {
        // trackData is only ever assigned a DriverTrackData, so the cast holds.
        if (trackData != null) {
            (trackData as DriverTrackData).cancelLoop()
        }
    }

    //查询驾车路线
    fun queryDriveRoute(from: LatLng, to: LatLng) {
        driveRouteData.searchDriveRoute(from, to)
    }
}
