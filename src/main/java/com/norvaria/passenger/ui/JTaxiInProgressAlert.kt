/*
 * Builds the buttons of an Anko alert: the positive button opens OrderActivity from the observer's
 * fragment's activity, and the negative button runs DialogDismissAction.
 */
package com.norvaria.passenger.ui

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.internals.AnkoInternals

class JTaxiInProgressAlert(
    private val observer: JTaxiOrderObserver
) : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.run {
            positiveButton("查看订单") {
                // requireActivity throws if the fragment is detached when the button is tapped; no
                // extras are passed to OrderActivity.
                AnkoInternals.internalStartActivity(
                    observer.fragment.requireActivity(),
                    OrderActivity::class.java,
                    arrayOf()
                )
            }
            negativeButton("取消", DialogDismissAction)
        }
    }
}
