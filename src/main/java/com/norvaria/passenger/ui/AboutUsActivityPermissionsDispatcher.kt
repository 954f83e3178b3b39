/*
 * Gates AboutUsActivity.callPhone behind the CALL_PHONE runtime permission.
 * callPhoneWithPermissionCheck calls it at once if the permission is held, and otherwise requests
 * it with code 0. The activity forwards the result here, so the call happens once the permission
 * is granted.
 */
@file:JvmName("AboutUsActivityPermissionsDispatcher")

package com.norvaria.passenger.ui

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val PERMISSION_ABOUTUS_CALLPHONE = arrayOf("android.permission.CALL_PHONE")
private const val REQUEST_ABOUTUS_CALLPHONE = 0
fun AboutUsActivity.callPhoneWithPermissionCheck() {
    if ((PermissionUtils.hasSelfPermissions(this, *PERMISSION_ABOUTUS_CALLPHONE))) {
        callPhone()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ABOUTUS_CALLPHONE, REQUEST_ABOUTUS_CALLPHONE)
    }
}

fun AboutUsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_ABOUTUS_CALLPHONE -> {
            // callPhone runs only if every result is granted, so a denial leaves it uncalled.
            if ((PermissionUtils.verifyPermissions(*grantResults))) {
                callPhone()
            }
        }
    }
}
