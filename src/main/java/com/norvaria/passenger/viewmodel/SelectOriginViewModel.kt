/*
 * Turns a map coordinate into an address by AMap reverse geocoding and exposes the answer as
 * LiveData. One GeocodeSearch and its listener are built on first use and then reused. Each
 * request gets a fresh LiveData, which the listener fills by reading the field when the answer
 * arrives.
 */
package com.norvaria.passenger.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

class SelectOriginViewModel(
        app: Application
) : AndroidViewModel(app) {

    private var geocodeSearch: GeocodeSearch? = null
    private var reGeocodeResult: MutableLiveData<RegeocodeResult>? = null
    private var geocodeResult: MutableLiveData<GeocodeResult>? = null

    fun getAddressByPosition(point: LatLonPoint): LiveData<RegeocodeResult> {
        // Because every call makes a new LiveData, observers of a previous call stop receiving
        // values, and a late answer to an older request lands in the newest one.
        reGeocodeResult = MutableLiveData()
        loadMyLocationInfo(point)
        return reGeocodeResult!!
    }

    private fun loadMyLocationInfo(point: LatLonPoint) {
        // The listener is registered only once, and it looks up reGeocodeResult at the moment it
        // is called instead of keeping the value it had when registered.
        if (geocodeSearch == null) {
            geocodeSearch = GeocodeSearch(getApplication())
            geocodeSearch?.run {
                setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
                        reGeocodeResult?.value = result
                    }

                    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {
                        geocodeResult?.value = result
                    }
                })
            }
        }
        // Asks for the address within a radius of 100 around point, with the point given in AMAP
        // coordinates.
        RegeocodeQuery(point, 100f, GeocodeSearch.AMAP)
                .let { query -> geocodeSearch?.getFromLocationAsyn(query) }
    }
}
