/*
 * Opens the QR page behind a CAMERA check. With the permission held it opens at once, and
 * otherwise the permission is requested with code 4.
 */
package com.norvaria.passenger.ui

import permissions.dispatcher.PermissionUtils

private val PERMISSION_OPENQRPAGE =
    arrayOf("android.permission.CAMERA")

private val REQUEST_OPENQRPAGE = 4

fun ZTaxiFragment.openQRPageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_OPENQRPAGE)) {
        openQRPage()
    } else {
        requestPermissions(PERMISSION_OPENQRPAGE,
            REQUEST_OPENQRPAGE)
    }
}

fun ZTaxiFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENQRPAGE -> {
            // Other request codes are ignored, and a refusal leaves the QR page closed.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openQRPage()
            }
        }
    }
}
