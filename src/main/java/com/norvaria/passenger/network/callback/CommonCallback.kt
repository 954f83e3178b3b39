/*
 * Turns Retrofit callbacks for BaseCallModel replies into two hooks, onSuccess and a code/message
 * onFailure, that implementers supply. Transport errors and non-200 HTTP replies both go through
 * the Throwable overload of onFailure, which reports them under code "400". For a 200 reply,
 * returnCode picks the route: a success code passes data on, "403" ends the session and restarts
 * at MainActivity, "02" opens the login screen, and any other code goes to onFailure.
 */
package com.norvaria.passenger.network.callback

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK

import cn.jpush.im.android.api.JMessageClient

import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.manager.ActivityStack
import com.norvaria.passenger.network.BaseCallModel
import com.norvaria.passenger.ui.LoginActivity
import com.norvaria.passenger.ui.MainActivity
import com.norvaria.passenger.util.sharedPreferences

import java.net.ConnectException
import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface CommonCallback<DATA> : Callback<BaseCallModel<DATA>> {

    fun onFailure(code: String?, message: String?)

    /**
     * Every transport error and every non-200 reply ends here, always under the fixed code "400",
     * with the throwable's message, which is null when t is null.
     */
    override fun onFailure(call: Call<BaseCallModel<DATA>>?, t: Throwable?) {
        when (t) {
            is SocketTimeoutException -> {
            }
            is ConnectException -> {
            }
            is RuntimeException -> {
            }
        }
        onFailure("400", t?.message)
    }

    override fun onResponse(call: Call<BaseCallModel<DATA>>?, response: Response<BaseCallModel<DATA>>?) {
        // A null response also differs from 200, so it takes this branch. Example: HTTP 500 leads
        // to a RuntimeException holding the raw response, then onFailure("400", that message).
        if (response?.code() != 200) {
            onFailure(call, RuntimeException("response error,detail = ${response?.raw()}"))
        } else {
            val baseModel = response.body()
            val status = baseModel?.returnCode
            // Both "0" and "00" mean success. A non-null status implies a non-null body.
            if (status == "0" || status == "00") {
                onSuccess(baseModel.data)
            } else if (status == "403") {
                // On "403" neither hook runs. Stored preferences are wiped, tracked activities
                // finished, the login flag cleared and JMessage logged out, then MainActivity
                // starts. FLAG_ACTIVITY_NEW_TASK is required because the context is the
                // application, not an activity.
                PassengerApp.instance.run {
                    sharedPreferences.edit().clear().apply()
                    ActivityStack.manager?.finishAllActivity()
                    PassengerApp.login = false
                    JMessageClient.logout()
                    startActivity(Intent(this, MainActivity::class.java).addFlags(FLAG_ACTIVITY_CLEAR_TOP).addFlags(FLAG_ACTIVITY_NEW_TASK))
                }
            } else if (status == "02") {
                // Login opens only if MainActivity is on the stack, with REQUEST_CODE_LOGIN.
                // Otherwise nothing happens and no callback runs.
                ActivityStack.manager?.findActivity(MainActivity::class.java)?.run {
                    this.startActivityForResult(Intent(this, LoginActivity::class.java).addFlags(FLAG_ACTIVITY_CLEAR_TOP), MainActivity.REQUEST_CODE_LOGIN)
                }
            } else {
                // A missing body gives a null status and lands here as onFailure(null, null).
                onFailure(status, baseModel?.message)
            }
        }
    }

    fun onSuccess(model: DATA?)
}
