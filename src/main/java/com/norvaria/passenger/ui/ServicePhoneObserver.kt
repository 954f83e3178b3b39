/*
 * Copies each non-empty observed phone number into PassengerApp.servicePhone; null or empty values
 * keep the previous number.
 */
package com.norvaria.passenger.ui

import androidx.lifecycle.Observer
import com.norvaria.passenger.PassengerApp

object ServicePhoneObserver : Observer<String> {
    override fun onChanged(phone: String?) {
        if (phone.isNullOrEmpty()) return
        PassengerApp.servicePhone = phone!!
    }
}
