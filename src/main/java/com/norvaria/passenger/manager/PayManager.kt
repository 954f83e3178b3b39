/*
 * Starts the three payment paths and returns each result differently. Alipay runs on a new thread
 * and posts its result map to the UI thread through a callback. WeChat first asks the server for a
 * prepay order, then sends a PayReq through the WeChat SDK, and failure is reported through
 * PayResult.instance. Balance payment calls the server and reports 0 or 1. As an interface with
 * default methods, implementers get all three without overriding.
 */
package com.norvaria.passenger.manager

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.model.PayResult
import com.norvaria.passenger.model.WechatResult
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 支付：支付宝、微信、余额
 */
interface PayManager {

    /**
     * 支付宝支付，在子线程调起支付宝，结果(resultStatus "9000" 为成功)在主线程回调
     */
    fun payByAli(activity: Activity, userId: String?, orderId: String, money: String, type: Int, onResult: (Map<String, String>) -> Unit) {
        // For example, order 42, money 10.00, user u1 and type 2 give
        // out_trade_no=42&total_amount=10.00&passback_params=u1,2. A null userId leaves the part
        // before the comma empty.
        val orderInfo = "out_trade_no=$orderId&total_amount=$money&passback_params=${userId ?: ""},$type"
        Thread {
            // payV2 blocks until the Alipay flow ends, so it has to run off the main thread.
            val result = PayTask(activity).payV2(orderInfo, true)
            // Posted back to the UI thread so onResult may touch views. The thread holds the
            // activity until then.
            activity.runOnUiThread { onResult(result) }
        }.start()
    }

    /**
     * 微信支付：向服务器统一下单，再调起微信；结果经 WXPayEntryActivity 由 PayResult.instance 回调
     */
    fun payByWechat(orderId: String, payType: Int, totalFee: String? = null) {
        HttpFactory.create<WebService>().payByWechat(orderId, payType, totalFee).enqueue(object : CommonCallback<WechatResult> {
            override fun onSuccess(model: WechatResult?) {
                val req = PayReq().apply {
                    appId = model?.appid
                    partnerId = model?.partnerid
                    prepayId = model?.prepayid
                    packageValue = model?.packageX
                    nonceStr = model?.noncestr
                    timeStamp = model?.timestamp
                    sign = model?.sign
                }
                // Stored on the shared PayResult before sending, so the code handling the WeChat
                // response can read this request.
                PayResult.instance.payReq = req
                // Uses the application context and WX_APP_ID. A null model still sends a PayReq,
                // with every field null.
                WXAPIFactory.createWXAPI(PassengerApp.instance, WX_APP_ID).sendReq(req)
            }

            override fun onFailure(code: String?, message: String?) {
                // onFailure is nullable. With no listener set, a failed order request goes
                // unreported.
                PayResult.instance.onFailure?.invoke()
            }
        })
    }

    /**
     * 余额支付，成功回调0，失败回调1
     */
    fun payByBalance(orderId: String, payType: Int? = null, onResult: (Int) -> Unit) {
        HttpFactory.create<WebService>().payByBalance(orderId, payType).enqueue(object : CommonCallback<Any> {
            // The response body is ignored, and any success maps to 0.
            override fun onSuccess(model: Any?) = onResult(0)

            override fun onFailure(code: String?, message: String?) = onResult(1)
        })
    }

    companion object {
        /** 与 WXPayEntryActivity 相同的微信 AppID */
        const val WX_APP_ID = "WX_APP_ID_PLACEHOLDER"
    }
}
