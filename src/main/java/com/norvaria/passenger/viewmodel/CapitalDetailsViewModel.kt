/*
 * Holds one balance record handed in through setCapitalData; no request happens here, and null is
 * stored as given.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norvaria.passenger.model.BalanceModel

class CapitalDetailsViewModel : ViewModel() {
    val capitalData: MutableLiveData<BalanceModel> by lazy { MutableLiveData<BalanceModel>() }

    fun setCapitalData(data: BalanceModel?) {
        capitalData.value = data
    }
}
