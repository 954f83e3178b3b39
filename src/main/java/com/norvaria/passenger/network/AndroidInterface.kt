/*
 * Exposes methods that a page loaded in AgentWeb can call through the JavaScript bridge. getInfo
 * answers by calling the page's getInfo function with a JSON string holding the stored user id.
 * The other two close the hosting Activity, either at once or after the user dismisses an alert,
 * so both need context to be an Activity.
 */
package com.norvaria.passenger.network

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.webkit.JavascriptInterface
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import com.just.agentweb.AgentWeb
import org.jetbrains.anko.alert
import org.json.JSONObject

class AndroidInterface(val context: Context, private val agentWeb: AgentWeb) {
    /**
     * Built lazily, so no dialog is created until this property is first read.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(context).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage("照片上传中,请稍候...")
            setCanceledOnTouchOutside(false)
        }
    }

    @JavascriptInterface
    fun getInfo() {
        val jsonObjectConfig = JSONObject()
        jsonObjectConfig.put("user_id", context.sharedPreferences.userId)
        jsonObjectConfig.put("address", "")
        jsonObjectConfig.put("phone_type", "")
        val jsAccessEntrace = agentWeb.jsAccessEntrace
        // quickCallJs passes the JSON text as a string argument; when jsAccessEntrace is null,
        // nothing is sent and the page gets no reply.
        jsAccessEntrace?.quickCallJs("getInfo", jsonObjectConfig.toString())
    }

    @JavascriptInterface
    fun onBackPressed() {
        (context as Activity).finish()
    }

    @JavascriptInterface
    fun onCouponReceived() {
        // called on the WebView's bridge thread: the dialog is shown on the UI thread
        (context as Activity).runOnUiThread { context.alert("礼包已发送至指定手机号，请查收", "温馨提示") {
            positiveButton(android.R.string.ok) {
                it.dismiss()
            }
        }.show().setOnDismissListener {
            context.finish()
        } }
    }
}
