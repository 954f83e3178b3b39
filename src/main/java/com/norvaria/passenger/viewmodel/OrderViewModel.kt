/*
 * Creates one UnfinishedOrderData and one FinishedOrderData on first request and then reuses each
 * for the lifetime of this ViewModel.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.ViewModel

import com.norvaria.passenger.livedata.FinishedOrderData
import com.norvaria.passenger.livedata.UnfinishedOrderData

class OrderViewModel:ViewModel() {
    private var unfinishedOrderData:UnfinishedOrderData? = null
    private var finishedOrderData:FinishedOrderData? = null

    /**
     * Only the first call's arguments reach the constructor: after getFinishedOrder(1), a later
     * call with 2 still returns the page-1 object.
     */
    fun getFinishedOrder(pageNum:Int, pageSize:Int = 10):FinishedOrderData{
        if(finishedOrderData == null){
            finishedOrderData = FinishedOrderData(pageNum, pageSize)
        }
        return finishedOrderData!!
    }
    val unfinishedOrder:UnfinishedOrderData get() {
        if(unfinishedOrderData == null){
            unfinishedOrderData = UnfinishedOrderData()
        }
        return unfinishedOrderData!!
    }
}
