/*
 * Wraps two netRepository calls in LiveData for an evaluation screen: loading the label list and
 * sending an evaluation. Both return their LiveData at once, and the callback fills it later.
 */
package com.norvaria.passenger.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norvaria.passenger.model.LabelModel
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.netRepository

class EvaluateViewModel:ViewModel() {
    /**
     * Each read of this getter builds a new LiveData and enqueues a new label request; a failure
     * posts null.
     */
    val labels:LiveData<List<LabelModel>> get() {
        val live = MutableLiveData<List<LabelModel>>()
        netRepository.getLabels().enqueue(object : CommonCallback<List<LabelModel>>{
            override fun onSuccess(model: List<LabelModel>?) {
                live.value = model
            }

            override fun onFailure(code: String?, message: String?) {
                live.value = null
            }
        })
        return live
    }
    /**
     * Posts 0 when onSuccess runs and 1 when onFailure runs, so observers read an int code rather
     * than the response.
     */
    fun evaluate(id:String, starNum:Int, content:String, labelIds:String, labelTexts:String):LiveData<Int>{
        val result = MutableLiveData<Int>()
        netRepository.evaluate(id, starNum,  content,  labelIds,  labelTexts).enqueue(object : CommonCallback<Any?>{
            override fun onSuccess(model: Any?) {
                 result.value = 0
            }

            override fun onFailure(code: String?, message: String?) {
                result.value = 1
            }
        })
        return result
    }
}
