// Stand-in for AMap's geocoder (com.amap.api.services.geocoder): an address to its point, and a point
// to its area and the places around it, answered from the places data file (see services.core.Places).
package com.amap.api.services.geocoder

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.Places
import com.amap.api.services.core.answer

class GeocodeSearch(context: Context) {

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener?) {
        this.listener = listener
    }

    /** The area is the nearest place's; the pois are the places within the query's radius, nearest first. */
    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val p = query.point
        val nearest = Places.nearest(p)
        val pois = Places.search(null, null, null, p, query.radius.toInt()).map { it.toPoiItem(p) }
        val address = RegeocodeAddress(nearest.city.province, nearest.city.name, nearest.district, nearest.city.cityCode,
            nearest.adCode, nearest.formatAddress(), pois)
        answer { listener?.onRegeocodeSearched(RegeocodeResult(query, address), Places.OK) }
    }

    /** The best matching place of the city, or the city itself when the name is only the city's. */
    fun getFromLocationNameAsyn(query: GeocodeQuery) {
        val name = query.locationName
        val city = Places.cities.firstOrNull { it.isNamed(name) || it.isNamed(name.removePrefix(it.province)) }
        val list = if (city != null) listOf(GeocodeAddress(city.province + city.name, city.province, city.name, "",
            city.adCode, LatLonPoint(city.lat, city.lng)))
        else Places.search(name, null, query.city).take(1).map {
            GeocodeAddress(it.formatAddress(), it.city.province, it.city.name, it.district, it.adCode, LatLonPoint(it.lat, it.lng))
        }
        answer { listener?.onGeocodeSearched(GeocodeResult(query, list), Places.OK) }
    }

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, code: Int)
        fun onGeocodeSearched(result: GeocodeResult?, code: Int)
    }

    companion object {
        const val AMAP = "autonavi"
        const val GPS = "gps"
    }
}

class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

class RegeocodeAddress(val province: String, val city: String, val district: String, val cityCode: String,
                       val adCode: String, val formatAddress: String, val pois: List<PoiItem>)

class GeocodeQuery(val locationName: String, val city: String?)

class GeocodeResult(val geocodeQuery: GeocodeQuery, val geocodeAddressList: List<GeocodeAddress>)

class GeocodeAddress(val formatAddress: String, val province: String, val city: String, val district: String,
                     val adcode: String, val latLonPoint: LatLonPoint)
