/*
 * Passed to the rationale dialog, it asks the system for the location permission only if the
 * splash activity still exists.
 */
package com.norvaria.passenger.ui

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class SplashActivityOpenNewActivityPermissionRequest(target: SplashActivity) : PermissionRequest {
  /**
   * The weak reference lets a pending dialog avoid keeping the activity alive.
   */
  private val weakTarget: WeakReference<SplashActivity> = WeakReference(target)

  override fun proceed() {
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(
      target,
      PERMISSION_OPENNEWACTIVITY,
      REQUEST_OPENNEWACTIVITY
    )
  }

  override fun cancel() {
  }
}
