/*
 * Builds the spinner dialog shown during a network request. Touching outside does not close it,
 * and Back leaves the screen.
 */
package com.norvaria.passenger.ui

import android.app.ProgressDialog
import android.view.KeyEvent

import org.jetbrains.anko.progressDialog

internal class RequestDialogFactory(private val activity: TripActivity) : () -> ProgressDialog {
    override fun invoke(): ProgressDialog {
        return activity.progressDialog(message = "网络请求中,请稍候...") {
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
