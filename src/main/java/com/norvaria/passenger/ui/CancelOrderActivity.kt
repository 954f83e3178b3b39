/*
 * Lets a passenger choose a cancellation reason and cancel a trip, using one of two server calls
 * depending on the order type passed in the intent. On submit, the reason goes into the shared
 * cause field, the button is disabled, and the server is asked whether a fee applies. Each
 * callback enables the button again. With no fee the activity cancels at once. Otherwise the user
 * confirms first, through an alert or through CancelOrderDialog. Only a successful forced cancel
 * goes back to MainActivity.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.CancelOrderModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.ui.widget.CancelOrderDialog
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import kotlinx.android.synthetic.main.activity_cancel_order.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CancelOrderActivity : AppCompatActivity(), ToolbarManager {

    /**
     * Reason text sent with the forced cancel. It is set on each submit from the checked option
     * and keeps its previous value if no option is checked, so cancelOrder must run after a submit
     * has set it.
     */
    private var cause: String = ""
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_order)
        // The toolbar's back action behaves like the system back button.
        initToolbar(this, "取消行程") {
            onBackPressed()
        }
        initView()
    }

    private fun initView() {
        // Only the fourth option shows the free-text reason field, and choosing any of the other
        // three hides it again.
        rg_reason.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_1 -> {
                    et_reason.visibility = View.GONE
                }
                R.id.rb_2 -> {
                    et_reason.visibility = View.GONE
                }
                R.id.rb_3 -> {
                    et_reason.visibility = View.GONE
                }
                R.id.rb_4 -> {
                    et_reason.visibility = View.VISIBLE
                }
            }
        }
        // The extras are read once. The two string extras may be null if the caller left them out,
        // and the order type falls back to 0.
        val orderId = intent.getStringExtra(ORDER_ID)
        val driverId = intent.getStringExtra(DRIVER_ID)
        val orderType = intent.getIntExtra(ORDER_TYPE, 0)
        btn_submit.setOnClickListenerWithDelay {
            // Disabling the button blocks repeat submits while a request is pending. Both
            // callbacks on both paths enable it again.
            btn_submit.isEnabled = false
            when(rg_reason.checkedRadioButtonId) {
                R.id.rb_1 -> {
                    cause = rb_1.text.toString()
                }
                R.id.rb_2 -> {
                    cause = rb_2.text.toString()
                }
                R.id.rb_3 -> {
                    cause = rb_3.text.toString()
                }
                R.id.rb_4 -> {
                    // For the fourth option the reason is whatever the user typed, which may be
                    // empty.
                    cause = et_reason.text.toString()
                }
            }
            // Type 5 asks updateOrderStatus for a Float fee. Every other type asks cancelOrder for
            // a CancelOrderModel.
            if (orderType == 5) {
                Retrofit.Builder()
                    .baseUrl("https://api.example:8081/LepinServer/mobile/")
                    .client(HttpFactory.client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WebService::class.java)
                    .updateOrderStatus(orderId, 2,1)
                    .enqueue(object : CommonCallback<Float> {
                        override fun onSuccess(model: Float?) {
                            btn_submit.isEnabled = true
                            // A null fee counts as a cancel without charge, but the user still
                            // confirms before cancelOrder runs.
                            if (model == null) {
                                alert("本次取消，可无责取消，确定取消吗?") {
                                    positiveButton(android.R.string.ok) {
                                        cancelOrder(orderId, driverId)
                                    }
                                    negativeButton(android.R.string.cancel) {

                                    }
                                }.show()
                            } else {
                                // The fee is shown with two decimals, so 3.5 appears as 3.50
                                // followed by the currency sign.
                                alert("当前取消订单，将产生${String.format("%.2f元", model)}违约金，确定取消吗?") {
                                    positiveButton(android.R.string.ok) {
                                        cancelOrder(orderId, driverId)
                                    }
                                    negativeButton(android.R.string.cancel) {

                                    }
                                }.show()
                            }
                        }

                        // On failure the order is left as it is and only a toast is shown.
                        override fun onFailure(code: String?, message: String?) {
                            btn_submit.isEnabled = true
                            myToast("网络错误")
                        }
                    })
            } else {
                Retrofit.Builder()
                    .baseUrl("https://api.example:8081/LepinServer/mobile/")
                    .client(HttpFactory.client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WebService::class.java)
                    .cancelOrder(orderId, cause)
                    .enqueue(object : CommonCallback<CancelOrderModel> {
                        override fun onSuccess(model: CancelOrderModel?) {
                            btn_submit.isEnabled = true
                            // With no body, or with a fee of zero or less, the cancel goes ahead
                            // without asking.
                            if (model == null || model.cancelFee <= 0) {
                                cancelOrder(orderId, driverId)
                            } else {
                                // The order id is put into the model so that the dialog can use it
                                // for its own cancel.
                                model.orderId = orderId
                                CancelOrderDialog.newInstance(model).show(supportFragmentManager, null)
                            }
                        }

                        override fun onFailure(code: String?, message: String?) {
                            btn_submit.isEnabled = true
                            myToast("网络错误")
                        }
                    })
            }
        }

    }


    /**
     * Sends the forced cancel with the current cause. The driverId argument is not passed on.
     */
    fun cancelOrder(orderId: String?, driverId: String?) {
        //强制取消
        Retrofit.Builder()
            .baseUrl("https://api.example:8081/LepinServer/mobile/")
            .client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)
            .forceCancelOrder(orderId, cause)
            .enqueue(object : CommonCallback<Any?> {
                override fun onSuccess(model: Any?) {
                    myToast("订单取消成功")
                    // clearTop brings back an existing MainActivity and removes the activities
                    // above it, this one included.
                    startActivity(intentFor<MainActivity>().clearTop())
                }

                // On failure the user stays here and can submit again.
                override fun onFailure(code: String?, message: String?) {
                    myToast("网络错误")
                }
            })
    }

    companion object {
        /**
         * Intent extra keys that a caller must set when starting this activity.
         */
        const val ORDER_ID = "order_id"
        const val DRIVER_ID = "driver_id"
        const val ORDER_TYPE = "order_type"
    }
}
