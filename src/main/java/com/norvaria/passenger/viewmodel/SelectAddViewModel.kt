/*
 * Runs AMap POI searches for the address picker and hands the results to observers through
 * LiveData. There are two separate flows: a keyword and category search inside a city, and a
 * category search within a circle around a point. Each public getter creates its LiveData once,
 * starts a new asynchronous search, and returns that same LiveData. The search listener fills it
 * when AMap answers.
 */
package com.norvaria.passenger.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

class SelectAddViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every getPoiByCategory call shares this field, so observers of an earlier call also receive
     * the results of later searches.
     */
    private var cityPoiData: MutableLiveData<PoiResult>? = null

    fun getPoiByCategory(
            city: String,
            keyword: String,
            category: String
    ): LiveData<PoiResult> {
        if (cityPoiData == null) {
            cityPoiData = MutableLiveData()
        }
        queryPoiByCity(city, keyword, category)
        return cityPoiData!!
    }

    private fun queryPoiByCity(city: String, keyword: String, category: String) {
        val query = PoiSearch.Query(keyword, category, city)
        // Each search asks for at most 15 items per page.
        query.apply { this.pageSize = 15 }

        val poiSearch = PoiSearch(getApplication(), query).apply {
            setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(result: PoiResult?, code: Int) {
                    // The result code is not checked, so whatever result arrives, including null,
                    // replaces the current value.
                    cityPoiData!!.value = result
                }

                override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                }
            })
        }
        poiSearch.searchPOIAsyn()
    }

    private var nearPoiData: MutableLiveData<PoiResult>? = null

    fun getPoiByPoint(point: LatLonPoint, category: String): LiveData<PoiResult> {
        if (nearPoiData == null) nearPoiData = MutableLiveData()
        queryPoiByPoint(point, category)
        return nearPoiData!!
    }

    private fun queryPoiByPoint(point: LatLonPoint, category: String) {
        // With an empty keyword and a null city, the search depends only on the category and the
        // bound set below, and returns 10 items per page.
        PoiSearch.Query("", category, null).apply {
            pageSize = 10
        }.let { query ->
            PoiSearch(getApplication(), query).apply {
                setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
                    }

                    override fun onPoiSearched(result: PoiResult?, code: Int) {
                        nearPoiData!!.value = result
                    }
                })
                // The bound has to be set before searchPOIAsyn so that the query is limited to a
                // radius of 1000 around point.
                bound = PoiSearch.SearchBound(point, 1000)
                searchPOIAsyn()
            }
        }
    }
}
