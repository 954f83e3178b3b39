/*
 * Shows the cancellation charges for an order in a bottom sheet, then settles the remaining fee
 * when the user confirms. The order comes in as a CancelOrderModel in the fragment arguments,
 * which onCreate reads back. If payFee is positive, payment goes through Alipay or WeChat using
 * the PayManager methods. Otherwise the fee is settled from the balance. A successful payment
 * restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norvaria.passenger.ui.widget

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.PayManager
import com.norvaria.passenger.model.CancelOrderModel
import com.norvaria.passenger.model.PayResult
import com.norvaria.passenger.ui.MainActivity
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import com.norvaria.passenger.util.myToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Calendar

/**
 * 取消订单
 */
class CancelOrderDialog: BottomSheetDialogFragment(),PayManager{
    companion object{
        const val MODEL_CANCEL_ORDER = "model_cancel_order"

        /**
         * Build the dialog here so the model travels in the arguments Bundle and is restored with
         * the fragment.
         */
        fun newInstance(model: CancelOrderModel):CancelOrderDialog{
            val frag = CancelOrderDialog()
            val args = Bundle()
            args.putParcelable(MODEL_CANCEL_ORDER,model)
            frag.arguments = args
            return frag
        }
    }

    private var model:CancelOrderModel? = null

    private var onSelected: (Calendar) -> Unit = { }

    fun setOnSelectedListener(listener: (Calendar) -> Unit) {
        onSelected = listener
    }

    /**
     * Created on first use, so the dialog's context is read only when a payment succeeds, after
     * the fragment is attached.
     */
    private val progress: ProgressDialog by lazy {
        ProgressDialog(context).apply {
            setMessage("网络请求中,请稍候...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null if the fragment was built without newInstance; onViewCreated handles that
        // case.
        model = arguments?.getParcelable(MODEL_CANCEL_ORDER)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =  inflater.inflate(R.layout.dialog_cancel_order,container,false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a model nothing can be shown or paid, so the dialog closes right after the
        // toast.
        if(model==null){
            this.myToast("系统异常")
            dismiss()
            return
        }
        view.findViewById<ImageButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Local non-null copy so the click lambdas below need no further null checks.
        val model = this.model!!
        // Each amount is formatted to two decimals, so a cancelFee of 5.5 shows as "5.50元".
        // trimMargin drops the indentation up to the pipe on the second line.
        view.findViewById<TextView>(R.id.tv_violate).text =
            """您的行程已超过免责时间，平台将会收取一定费用补偿司机空驶。
                |现在取消订单，将产生${"%.2f元".format(model.cancelFee)}违约金，余额可抵扣${"%.2f".format(model.yuefee)}元，还需支付${"%.2f元".format(model.payFee)}""".trimMargin()
        // A positive payFee needs a payment channel, so the pay-way choice is shown; zero or less
        // takes the balance path below.
        if(model.payFee>0){
            view.findViewById<RadioGroup>(R.id.rg_pay_ways).isVisible = true
            // The button is disabled on tap to block repeat payments, and only failure callbacks
            // enable it again.
            view.findViewById<StateSwitchButton>(R.id.btn_confirm).setOnClickListener { button ->
                button.isEnabled = false
                when(view.findViewById<RadioGroup>(R.id.rg_pay_ways).checkedRadioButtonId){
                    R.id.rb_alipay -> {
                        // Only a resultStatus of "9000" counts as success; any other value shows a
                        // failure toast and re-enables the button.
                        payByAli(activity!!,sharedPreferences.userId,model.orderId!!,model.payFee.toString(),8){
                            when(it["resultStatus"]){
                                "9000" -> {
                                    progress.show()
                                    // The progress dialog stays up for 2000 ms before returning to
                                    // MainActivity.
                                    button.postDelayed({
                                        progress.dismiss()
                                        myToast("订单取消成功")
                                        startActivity(AnkoInternals.createIntent(requireActivity(), MainActivity::class.java, emptyArray<Pair<String, Any?>>()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))

                                    },2000)
                                }
                                else -> {
                                    this.myToast("支付失败")
                                    button.isEnabled = true
                                }
                            }
                        }
                    }
                    R.id.rb_wechat -> {
                        payByWechat(model.orderId!!,8)
                        // The WeChat result arrives through the shared PayResult instance, so this
                        // dialog's handlers are set on it. Any later assignment replaces them.
                        PayResult.instance.onSuccess = {
                            progress.show()
                            button.postDelayed({
                                progress.dismiss()
                                myToast("订单取消成功")
                                startActivity(AnkoInternals.createIntent(requireActivity(), MainActivity::class.java, emptyArray<Pair<String, Any?>>()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            },2000)

                        }
                        PayResult.instance.onFailure = {
                            this.myToast("支付失败")
                            button.isEnabled = true
                        }
                    }
                    else ->{ }
                }
            }
        }else{
            // With nothing left to pay, the pay-way choice is hidden.
            view.findViewById<RadioGroup>(R.id.rg_pay_ways).isVisible = false
            view.findViewById<StateSwitchButton>(R.id.btn_confirm).setOnClickListener { button ->
                button.isEnabled = false
                // The callback returns an integer code: 0 returns to MainActivity, and 1
                // re-enables the button with a network-error toast. Any other code leaves the
                // button disabled.
                payByBalance(model.orderId!!,8){
                    when (it){
                        0 -> {
                            startActivity(AnkoInternals.createIntent(requireActivity(), MainActivity::class.java, emptyArray<Pair<String, Any?>>()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }
                        1 -> {
                            button.isEnabled = true
                            this.myToast("网络异常")
                        }
                    }
                }
            }
        }
    }

}
