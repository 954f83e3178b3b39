/*
 * Shows the wallet screen: a toolbar with back navigation, links to receipts, coupons and
 * recharge, and a balance fetched from the server. initView wires the clicks and starts the first
 * getBalance call. The callback fills tv_balance and binds btn_detail to the result. A recharge
 * that returns RESULT_OK calls getBalance again, so the shown balance is refreshed.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.BalanceModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.myToast

import org.jetbrains.anko.append
import org.jetbrains.anko.find
import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WalletActivity : AppCompatActivity(), ToolbarManager {

    /**
     * Resolved lazily on first access, so it must not be read before setContentView in onCreate
     * has inflated the layout that holds view_toolbar.
     */
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        initToolbar(this, "我的钱包", true) {
            onBackPressed()
        }
        initView()

    }

    private fun initView() {
        find<LinearLayout>(R.id.btn_receipt).setOnClickListener {
            startActivity<ReceiptActivity>()
        }
        getBalance()
        find<Button>(R.id.btn_recharge).setOnClickListener {
            startActivityForResult<RechargeActivity>(0)
        }
        find<LinearLayout>(R.id.btn_coupon).setOnClickListener {
            startActivity<CouponActivity>()
        }
    }

    /**
     * Builds a new Retrofit service on each call. The callback sets btn_detail's listener again
     * each time, so the latest result decides what a tap does.
     */
    private fun getBalance() {
        Retrofit.Builder()
            .baseUrl("https://passenger.example:8081/server/mobile/")
            .client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)
            .getBalance().enqueue(object : CommonCallback<BalanceModel> {
            // On failure tv_balance keeps its previous text and the detail button only shows a
            // toast.
            override fun onFailure(code: String?, message: String?) {
                find<LinearLayout>(R.id.btn_detail).setOnClickListener {
                    myToast("未获取到资金明细")
                }
            }

            override fun onSuccess(data: BalanceModel?) {
                val tvBalance = find<TextView>(R.id.tv_balance)
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append("￥", AbsoluteSizeSpan(sp(14)))
                // Example: a balance of 12.5 shows as ￥12.50元, with the digits at 36sp between
                // 14sp symbols.
                spanBuilder.append(String.format("%.2f", data?.balance?.toDouble()), AbsoluteSizeSpan(sp(36)))
                spanBuilder.append("元", AbsoluteSizeSpan(sp(14)))
                tvBalance.text = spanBuilder
                find<LinearLayout>(R.id.btn_detail).setOnClickListener {
                    // The whole BalanceModel from this response goes to the details screen under
                    // capital_data.
                    startActivity<CapitalDetailsActivity>(Pair("capital_data", data))
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any launched activity returning RESULT_OK reloads the
        // balance.
        if (resultCode == Activity.RESULT_OK) {
            getBalance()
        }
    }
}
