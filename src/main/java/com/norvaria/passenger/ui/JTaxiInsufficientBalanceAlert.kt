package com.norvaria.passenger.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Init block for the dialog shown on result "04": go and recharge, or not.
 */
class JTaxiInsufficientBalanceAlert(
    private val observer: JTaxiOrderObserver
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.run {
            positiveButton("去充值") {
                AnkoInternals.internalStartActivity(observer.fragment.requireActivity(), RechargeActivity::class.java, arrayOf())
            }
            negativeButton("取消充值", DialogDismissAction)
        }
    }
}
