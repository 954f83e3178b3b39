/*
 * Click handler that asks the trip activity to dial the user's ownerphone through its permission
 * check, passing an empty string when the number is null.
 */
package com.norvaria.passenger.ui

import android.view.View

import com.norvaria.passenger.model.OrderModel

internal class CallPhoneClickListener(private val user: OrderModel.User, private val activity: TripActivity, private val order: OrderModel)
    : (View) -> Unit {
    override fun invoke(view: View) {
        activity.callPhoneWithPermissionCheck(user.ownerphone ?: "")
    }
}
