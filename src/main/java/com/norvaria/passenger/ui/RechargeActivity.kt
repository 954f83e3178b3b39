/*
 * Lets the passenger top up their balance: they pick a preset amount or type one, and tapping the
 * button creates a recharge order through WebService. The order is then paid with Alipay or WeChat
 * through PayManager, and the server is asked to confirm the payment. A confirmed payment shows a
 * toast and finishes with RESULT_OK. The orderId field is written by the order callback and read
 * by both confirmation requests. The lazy progress dialog is shared by both payment paths.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.PayManager
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.OrderId
import com.norvaria.passenger.model.PayResult
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.ui.adapter.MoneyOptionsAdapter
import com.norvaria.passenger.util.CashierInputFilter
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import com.norvaria.passenger.util.myToast

import org.jetbrains.anko.progressDialog

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 充值
 */
class RechargeActivity : AppCompatActivity(), ToolbarManager, PayManager {
    /**
     * Resolved lazily so ToolbarManager.initToolbar can reach the view once setContentView has run
     * in onCreate.
     */
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    /**
     * Labels shown by MoneyOptionsAdapter; the value used for payment comes from
     * adapter.getCheckedMoney(), not directly from this list.
     */
    private val moneyOptions by lazy { listOf("30元", "50元", "100元", "300元", "1000元", "5000元") }

    /**
     * Set when order creation succeeds; read later by the payment-confirmation requests, so it
     * must be assigned before either payment path finishes.
     */
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        // Toolbar title plus a navigation button that behaves like the system back key.
        initToolbar(this, "余额充值", navigationClick = { onBackPressed() })
        initView()
    }

    private fun initView() {
        val moneyAdapter = MoneyOptionsAdapter(moneyOptions)
        moneyAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_options))
        // A preset choice and the typed field are kept mutually exclusive: tapping a preset clears
        // the field's focus, and focusing the field unchecks all presets.
        moneyAdapter.setOnItemClickListener { _, _, position ->
            moneyAdapter.check(position)
            if (findViewById<EditText>(R.id.et_money).hasFocus()) {
                findViewById<EditText>(R.id.et_money).clearFocus()
            }
        }
        findViewById<EditText>(R.id.et_money).filters = arrayOf<InputFilter>(CashierInputFilter())
        findViewById<EditText>(R.id.et_money).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // check(-1) is used here to clear any checked preset so the typed amount takes
                    // over.
                    moneyAdapter.check(-1)
                }
            }
        })
        findViewById<Button>(R.id.btn_recharge).setOnClickListener {
            // A checked preset wins. The typed text is used only when no preset is checked (null
            // or blank). For example, with no preset checked and the field holding " 50 ",
            // createOrder("50") runs; an empty field only shows a toast.
            val money = moneyAdapter.getCheckedMoney()
            when {
                money.isNullOrBlank() -> {
                    val input = findViewById<EditText>(R.id.et_money).text.toString().trim()
                    when {
                        input.isBlank() -> {
                            myToast("请输入充值金额")
                        }

                        else -> createOrder(input)
                    }
                }

                else -> createOrder(money)
            }
        }
    }

    /**
     * Builds a fresh Retrofit client on every call and enqueues the order request; its callbacks
     * run later, after this method returns.
     */
    private fun createOrder(money: String) {
        Retrofit.Builder()
                .baseUrl("https://passenger.example:8081/server/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .createRechargeOrder()
                .enqueue(object : CommonCallback<OrderId> {
            override fun onSuccess(response: OrderId?) {
                orderId = response?.orderid
                // The payment channel is read from the radio group at callback time, not when the
                // button was tapped. If neither button is checked, nothing happens.
                when (findViewById<RadioGroup>(R.id.rg_pay_ways).checkedRadioButtonId) {
                    R.id.rb_alipay -> payByAli(this@RechargeActivity, this@RechargeActivity.sharedPreferences.userId!!, response?.orderid ?: "", money, 3) {
                        // The server is queried only when the Alipay result map reports
                        // resultStatus "9000"; any other status leaves the screen open with no
                        // message.
                        if (it["resultStatus"] == "9000") {
                            // The dialog is not cancelable, so the user cannot interact until the
                            // check returns.
                            progress.show()
                            Retrofit.Builder()
                                    .baseUrl("https://passenger.example:8081/server/mobile/")
                                    .client(HttpFactory.client)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build()
                                    .create(WebService::class.java)
                                    .checkPayResult(orderId!!, 1)
                                    .enqueue(object : CommonCallback<Any?> {
                                        // On Alipay check failure the dialog is dismissed but the
                                        // activity stays open.
                                        override fun onFailure(code: String?, message: String?) {
                                            if (progress.isShowing) progress.dismiss()
                                        }

                                        override fun onSuccess(response: Any?) {
                                            if (progress.isShowing) progress.dismiss()
                                            Toast.makeText(this@RechargeActivity, "充值成功", Toast.LENGTH_LONG).show()
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                        }
                    }
                    R.id.rb_wechat -> {
                        // payByWechat only starts payment. The result arrives later through the
                        // PayResult.instance.onSuccess hook assigned next, which replaces any
                        // earlier hook.
                        this@RechargeActivity.payByWechat(response?.orderid ?: "", 3, money)
                        PayResult.instance.onSuccess = {
                            progress.show()
                            Retrofit.Builder()
                                    .baseUrl("https://passenger.example:8081/server/mobile/")
                                    .client(HttpFactory.client)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build()
                                    .create(WebService::class.java)
                                    .checkPayResult(orderId!!, 0)
                                    .enqueue(object : CommonCallback<Any?> {
                                        // Unlike the Alipay path, a failed WeChat check also
                                        // closes the screen.
                                        override fun onFailure(code: String?, message: String?) {
                                            if (progress.isShowing) progress.dismiss()
                                            finish()
                                        }

                                        override fun onSuccess(response: Any?) {
                                            if (progress.isShowing) progress.dismiss()
                                            Toast.makeText(this@RechargeActivity, "充值成功", Toast.LENGTH_LONG).show()
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                        }
                    }
                }
            }

            // If order creation fails, no payment is started and only a network-error toast is
            // shown.
            override fun onFailure(code: String?, message: String?) {
                myToast(getString(R.string.net_error))
            }
        })
    }

    /**
     * Created on first use inside a callback, so it is built against the live activity. Cancel and
     * outside-touch are disabled so only the confirmation callbacks dismiss it.
     */
    private val progress by lazy {
        progressDialog("正在查询支付结果,\n请稍候...") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

}
