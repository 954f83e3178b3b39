/*
 * Turns the map SDK's asynchronous route search into observable data. searchDriveRoute builds a
 * driving query between two coordinates and starts the search. The SDK then calls
 * onDriveRouteSearched, whose paths become the LiveData value. Only driving results are handled,
 * and the walk, ride and bus callbacks do nothing.
 */
package com.norvaria.passenger.livedata

import androidx.lifecycle.LiveData

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.norvaria.passenger.PassengerApp

class DriveRouteData : LiveData<List<DrivePath>>(), RouteSearch.OnRouteSearchListener {

    /**
     * The listener is registered once at construction, so every query started through this
     * provider reports back to this instance.
     */
    private val provider = RouteSearch(PassengerApp.instance).apply {
        setRouteSearchListener(this@DriveRouteData)
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // A null result publishes null, so observers see the value cleared.
        value = result?.paths
    }

    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, errorCode: Int) {
        // IGNORED
    }

    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, errorCode: Int) {
        // IGNORED
    }

    override fun onBusRouteSearched(busRouteResult: BusRouteResult?, errorCode: Int) {
        // IGNORED
    }

    /**
     * mode defaults to 2 and is passed to the query unchanged.
     */
    fun searchDriveRoute(from: LatLng, to: LatLng, mode: Int = 2) {
        val p1 = LatLonPoint(from.latitude, from.longitude)
        val p2 = LatLonPoint(to.latitude, to.longitude)
        val fromAndTo = RouteSearch.FromAndTo(p1, p2)
        // The two nulls and the empty string leave the query's optional constraints unset.
        val query = RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "")
        // Returns at once, and the result arrives later through onDriveRouteSearched.
        provider.run { calculateDriveRouteAsyn(query) }
    }
}
