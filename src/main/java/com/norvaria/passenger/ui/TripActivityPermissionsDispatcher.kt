/*
 * Handles the runtime CALL_PHONE permission for TripActivity. If the permission is held, the call
 * goes straight through. Otherwise the number is kept in a pending request and the system prompt
 * is shown. The activity must pass its permission result to this code, which then dials only if
 * all results were granted.
 */
@file:JvmName("TripActivityPermissionsDispatcher")

package com.norvaria.passenger.ui

import androidx.core.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_CALLPHONE = 0x3

internal val PERMISSION_CALLPHONE = arrayOf("android.permission.CALL_PHONE")

/**
 * Only one pending request exists per process, so a second request made before the result arrives
 * replaces the first.
 */
private var PENDING_CALLPHONE: GrantableRequest? = null

fun TripActivity.callPhoneWithPermissionCheck(num: String) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CALLPHONE)) {
        callPhone(num)
    } else {
        PENDING_CALLPHONE = TripActivityCallPhonePermissionRequest(this, num)
        ActivityCompat.requestPermissions(this, PERMISSION_CALLPHONE, REQUEST_CALLPHONE)
    }
}

fun TripActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CALLPHONE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_CALLPHONE?.grant()
            }
            // Cleared whether the permission was granted or denied, so a later result cannot
            // redial an old number.
            PENDING_CALLPHONE = null

        }
    }
}
