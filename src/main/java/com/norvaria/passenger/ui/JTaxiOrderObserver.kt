/*
 * Handles an order-placement result: it always clears the end point and passenger first, then
 * branches on the value. A generated order goes to JTaxiOrderDelayedRunnable; codes "04" and "01"
 * open alerts, "07" and "05" show toasts, and anything else, including null, shows a network-error
 * toast.
 */
package com.norvaria.passenger.ui

import android.os.Handler
import androidx.lifecycle.Observer
import com.norvaria.passenger.model.OrderGeneratedModel
import com.norvaria.passenger.util.myToast
import org.jetbrains.anko.alert

class JTaxiOrderObserver(
    val fragment: JTaxiFragment
) : Observer<Any> {
    override fun onChanged(t: Any?) {
        // 清除终点和乘车人
        fragment.viewModel.run {
            changeEndPoi(null)
            changePassenger(null)
        }

        if (t is OrderGeneratedModel) {
            // 下单成功，延迟一秒处理
            Handler().postDelayed(JTaxiOrderDelayedRunnable(this, t), 1000L)
        } else if (t == "07") {
            fragment.myToast("系统错误，请稍候重试")
        } else if (t == "05") {
            fragment.myToast("仅支持15分钟以后的预约")
        } else if (t == "04") {
            fragment.requireActivity().alert("账户余额不够支付本次行程，\n请前往充值后再进行叫车。",
                init = JTaxiInsufficientBalanceAlert(this)
            ).show()
        } else if (t == "01") {
            fragment.requireActivity().alert("您有进行中的行程，\n请完成后再进行叫车。",
                init = JTaxiInProgressAlert(this)
            ).show()
        } else {
            fragment.myToast("网络错误")
        }
    }
}
