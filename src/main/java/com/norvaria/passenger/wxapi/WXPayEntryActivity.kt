/*
 * Receives the WeChat Pay result that the WeChat SDK delivers to this activity and reports it
 * through a toast and the shared PayResult callbacks. Both onCreate and onNewIntent hand the
 * current intent to the SDK, which calls onResp, and each handled result code ends by finishing
 * the activity.
 */
package com.norvaria.passenger.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.norvaria.passenger.R
import com.norvaria.passenger.model.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity: Activity(), IWXAPIEventHandler {

    /**
     * Set only in onCreate, so onNewIntent depends on onCreate having run first.
     */
    private var api: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_result)
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return the newest result, not the launch
        // intent.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp) {

        // Responses to other command types are ignored.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX){
            //0为成功
            //-1错误
            //-2用户取消
            when(resp.errCode){
                -2 -> {
                    // A cancellation shows a toast but invokes neither PayResult callback.
                    Toast.makeText(this,"取消支付",Toast.LENGTH_SHORT).show()
                    finish()
                }
                -1 -> {
                    Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show()
                    PayResult.instance.onFailure?.invoke()
                    finish()
                }
                0 -> {
                    // A success shows no toast, and a null onSuccess is skipped by the safe call.
                    PayResult.instance.onSuccess?.invoke()
                    finish()
                }
            }
        }

    }

    override fun onReq(req: BaseReq) {
    }
}
