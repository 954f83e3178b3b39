/*
 * Runs the payment screen for an order passed in the intent. It loads the coupons usable for that
 * order, picks a starting coupon, and asks the view model for a price quote. Each quote updates
 * the coupon label, the balance label, the shared price field and the price display. The pay
 * button reads that price. At zero or below it pays from the balance; above zero it uses the
 * checked Alipay or WeChat option. A successful payment sets RESULT_OK and finishes the screen.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.app.ProgressDialog
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.lifecycle.Observer
import androidx.transition.TransitionManager

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.PayManager
import com.norvaria.passenger.model.CouponModel
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.model.PayResult
import com.norvaria.passenger.ui.widget.CouponPickerDialog
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.viewmodel.PayViewModel

import kotlinx.android.synthetic.main.activity_pay.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.append

class PayActivity : BaseActivity<PayViewModel>(), PayManager {

    /**
     * Filled once from the coupon query. Its size feeds the coupon label, and its first entry is
     * the default coupon when the order has none preselected.
     */
    private var usableCoupons = mutableListOf<CouponModel>()
    /**
     * Cannot be cancelled by the user, so it stays up until the balance-payment callback dismisses
     * it.
     */
    private val payProgress: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage("调起支付中,请稍候...")
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    override val layoutResID: Int = R.layout.activity_pay

    companion object {
        const val ORDER_INFO: String = "order_info"
    }

    /**
     * Starts as the order's payFee and is then replaced by each quote's payFee. The pay button
     * relies on it to choose the payment path.
     */
    private var price: Double = 0.0
    override fun initUI() {

        initView()

        btn_close.setOnClickListener { finish() }
        tv_balance.setOnClickListener {
            alert("当账户中有余额时，将优先使用余额进行支付").show()
        }
    }

    private fun initView() {

        val order: OrderModel.Netsendsingle? = intent.getParcelableExtra(ORDER_INFO)
        // Precondition: the intent must carry the order with a payFee, or the !! throws here.
        price = order?.payFee?.toDouble()!!

        // A null quote means the request failed, and only a toast is shown. A couponFee of zero or
        // less means no coupon was applied. For example, a couponFee of 3.5 is shown as 3.50
        // deducted.
        viewModel.priceData.observe(this, Observer {
            showProgress(false)
            it?.let {
                tv_coupon.text =
                        if (it.couponFee <= 0) usableCoupons.run {
                            if (this.isEmpty()) "无可用优惠券"
                            else "请选择优惠券（共${usableCoupons.size}张可用）"
                        }
                        else "已选择1张优惠券，抵扣${"%.2f".format(it.couponFee)}元"
                tv_balance.text = "（已使用余额${"%.2f".format(it.balanceFee)}元）"
                price = it.payFee
                updatePriceUI()
            } ?: myToast("网络错误")
        })

        // A null result means the query failed, and the screen closes. A list, even an empty one,
        // always leads to a quote request or a coupon selection.
        viewModel.queryUsableCoupon(order?.id!!)
                .observe(this, Observer { result ->
                    result?.let {
                        usableCoupons.addAll(it)

                        if (it.isEmpty()) {
                            tv_coupon.text = "无可用优惠券"
                            showProgress(true)
                            // The id "0" requests a quote with no coupon applied.
                            viewModel.useCoupon(order?.id!!, "0")
                        } else {
                            // A coupon id of "0", or none, means the order has no coupon preselected
                            if ((order!!.couponId ?: "0") != "0") {
                                // The index of the order's preselected coupon in this list, or -1
                                // when it is not among the usable ones: -1 clears the selection,
                                // which quotes without a coupon.
                                val selectedPosition =
                                            (it.firstOrNull { it.id == order.couponId })
                                                    ?.run { it.indexOf(this) } ?: -1
                                viewModel.selectCoupon(selectedPosition)
                            } else if (usableCoupons.isNotEmpty()) {
                                showProgress(true)
                                viewModel.useCoupon(order?.id!!,
                                        usableCoupons[0].id)
                            } else {
                                showProgress(true)
                                viewModel.useCoupon(order?.id!!, "0")
                            }

                            // The picker is only reachable when at least one coupon is usable.
                            tv_coupon.setOnClickListener {
                                CouponPickerDialog().show(supportFragmentManager, "")
                            }
                        }
                    } ?: run {
                        myToast("网络错误")
                        finish()
                    }
                })
        // Every change of selection requests a fresh quote. A null selection is sent as "0",
        // meaning no coupon.
        viewModel.selectedCoupon.observe(this, Observer {
            showProgress(true)
            viewModel.useCoupon(order?.id!!, it?.id ?: "0")
        })

        btn_pay.setOnClickListener {
            // A price of zero or below means nothing is left to charge externally. The balance
            // callback reports 0 for success, and any other code is treated as a network error.
            if (price <= 0) {
                payProgress.show()
                payByBalance(order?.id!!) {
                    if (it == 0) {
                        payProgress.dismiss()
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        payProgress.dismiss()
                        myToast("网络错误")
                    }
                }
            } else {
                // If no payment option is checked, the tap does nothing. The amount is sent with
                // two decimals, so 12.5 becomes "12.50".
                when (rg_pay_ways.checkedRadioButtonId) {
                    R.id.rb_alipay ->
                        payByAli(this, sharedPreferences.userId,
                                order?.id!!, "%.2f".format(price), 0)
                        { result ->
                            // Alipay reports a successful payment with status "9000"
                            when (result["resultStatus"]){
                                "9000" -> {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        }
                    R.id.rb_wechat ->{
                        payByWechat(order?.id!!, 0)

                        println("PayActivity.initView${PayResult.instance.payReq?.timeStamp}")

                        // The WeChat outcome arrives through the shared PayResult instance, so
                        // this success handler is replaced on each tap.
                        PayResult.instance.onSuccess = {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun showProgress(isShow: Boolean) {
        progress.visibility = if (isShow) VISIBLE else GONE
    }


    /**
     * Animates the layout change and hides the payment options when the price is zero or below.
     * The amount is shown large in the accent colour between small prefix and suffix text, for
     * example 12.50 at 32sp.
     */
    private fun updatePriceUI() {

        TransitionManager.beginDelayedTransition(root)
        rg_pay_ways.visibility = if (price > 0) VISIBLE else GONE

        tv_price.text = SpannableStringBuilder().apply {
            append("实付 ", AbsoluteSizeSpan(12, true))
            append("%.2f".format(price), AbsoluteSizeSpan(32, true), ForegroundColorSpan(color(R.color.colorAccent)))
            append(" 元", AbsoluteSizeSpan(12, true))
        }
    }
}
