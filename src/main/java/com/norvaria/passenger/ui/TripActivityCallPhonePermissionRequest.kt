/*
 * Pending CALL_PHONE request kept by the dispatcher while permission is missing: proceed asks the
 * system again, and grant places the stored call.
 */
package com.norvaria.passenger.ui

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class TripActivityCallPhonePermissionRequest(target: TripActivity, private val num: String) : GrantableRequest {

    /**
     * A weak reference keeps a pending request from holding a destroyed activity alive; proceed
     * and grant do nothing once it is cleared.
     */
    private val weakTarget: WeakReference<TripActivity> = WeakReference(target)

    override fun proceed() {
        val target = this.weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE)
    }

    override fun cancel() {}

    override fun grant() {
        val target = this.weakTarget.get() ?: return
        target.callPhone(num)
    }
}
