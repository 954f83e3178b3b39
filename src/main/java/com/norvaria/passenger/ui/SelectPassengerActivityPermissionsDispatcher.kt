/*
 * Opens the contact picker only while READ_CONTACTS is held. When the permission is missing, it
 * requests it first and continues from the permission result.
 */
@file:JvmName("SelectPassengerActivityPermissionsDispatcher")

package com.norvaria.passenger.ui

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_OPENCONTACT = 1

private val PERMISSION_OPENCONTACT = arrayOf("android.permission.READ_CONTACTS")

fun SelectPassengerActivity.openContactWithPermissionCheck() {
    if(PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENCONTACT)) {
        openContact()
    }else {
        // Request code 1 lets the result handler recognise this request.
        ActivityCompat.requestPermissions(this, PERMISSION_OPENCONTACT, REQUEST_OPENCONTACT)
    }
}


fun SelectPassengerActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when(requestCode) {
        // The picker opens only when the grant results verify as granted; a denial does nothing.
        REQUEST_OPENCONTACT ->
            if(PermissionUtils.verifyPermissions(*grantResults)) {
                openContact()
            }
    }

}
