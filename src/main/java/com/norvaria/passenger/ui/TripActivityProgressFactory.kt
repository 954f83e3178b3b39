/*
 * Builds the spinner dialog shown while the driver confirms the fare. Touching outside does not
 * close it, and Back leaves the screen.
 */
package com.norvaria.passenger.ui

import android.app.ProgressDialog
import android.view.KeyEvent

import org.jetbrains.anko.progressDialog

internal class ProgressFactory(private val activity: TripActivity) : () -> ProgressDialog {
    override fun invoke(): ProgressDialog {
        return activity.progressDialog(message = "司机正在确认费用,请稍候...") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
            // Back dismisses the dialog and finishes the activity. Returning true consumes every
            // key.
            setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    activity.finish()
                }
                true
            }
        }
    }
}
