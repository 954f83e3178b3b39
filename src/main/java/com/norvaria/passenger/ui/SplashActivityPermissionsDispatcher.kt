/*
 * Opens MainActivity only when fine location is granted. If it is already held, MainActivity opens
 * at once. Otherwise either the rationale dialog or the system prompt is shown, and the answer
 * returns under request code 2.
 */
@file:JvmName("SplashActivityPermissionsDispatcher")

package com.norvaria.passenger.ui

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_OPENNEWACTIVITY = 2

internal val PERMISSION_OPENNEWACTIVITY = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

fun SplashActivity.openNewActivityWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENNEWACTIVITY)) {
    openNewActivity()
  } else {
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENNEWACTIVITY)) {
      alertDialog(SplashActivityOpenNewActivityPermissionRequest(this))
    } else {
      ActivityCompat.requestPermissions(
            this,
        PERMISSION_OPENNEWACTIVITY,REQUEST_OPENNEWACTIVITY)
    }
  }
}

fun SplashActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    REQUEST_OPENNEWACTIVITY -> {
      // MainActivity opens only if every requested permission was granted. A denial leaves the
      // splash screen open.
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        openNewActivity()
      }
    }
  }
}
