/*
 * Fills an alert builder asking the user to enable notifications. Its confirm button continues the
 * pending permission request through the executor, and its cancel button cancels that request.
 */
package com.norvaria.passenger.ui

import android.content.DialogInterface
import com.yanzhenjie.permission.RequestExecutor
import org.jetbrains.anko.AlertBuilder

class NotificationPermissionDialog(private val executor: RequestExecutor) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) = builder.run {
        setTitle("申请开启通知权限")
        setMessage("为便于您即时获取通知消息,请开启通知权限")
        positiveButton("去开启") { executor.execute() }
        negativeButton(android.R.string.cancel) { executor.cancel() }
    }
}
