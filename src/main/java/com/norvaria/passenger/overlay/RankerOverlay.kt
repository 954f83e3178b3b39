/*
 * Shows up to five nearby places as markers around the map center. Each call to
 * onCameraChangeFinish starts an asynchronous POI search within 500 m of the camera target. When
 * the result arrives, the previous markers are removed and the new ones added. onDestroy sets a
 * flag so that results arriving later are ignored.
 */
package com.norvaria.passenger.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

/**
 * 推荐上车点：地图中心附近的地点，每次地图移动结束后刷新
 */
class RankerOverlay(private val context: Context, private val map: AMap?) {

    private val markers = mutableListOf<Marker>()
    private var destroyed = false

    fun addToMap() {
        // Searches once around the current camera without waiting for a move. Nothing happens
        // while map is null.
        map?.cameraPosition?.let { onCameraChangeFinish(it) }
    }

    fun onCameraChangeFinish(position: CameraPosition) {
        // An empty keyword and type combined with a bound search for nearby places of any kind.
        val query = PoiSearch.Query("", "", "")
        query.pageSize = 5
        val search = PoiSearch(context, query)
        // 500 is the radius in metres around the camera target.
        search.bound = PoiSearch.SearchBound(LatLonPoint(position.target.latitude, position.target.longitude), 500)
        search.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                // A search can finish after onDestroy, and its result is dropped so that no
                // markers reappear.
                if (destroyed) return
                // Each result replaces the markers of the earlier search, and a null result just
                // clears them. When searches overlap, the last one to return wins.
                hiddenAll()
                result?.pois?.forEach { poi ->
                    map?.addMarker(MarkerOptions().position(LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude)))
                        ?.let { markers.add(it) }
                }
            }

            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
            }
        })
        search.searchPOIAsyn()
    }

    fun hiddenAll() {
        markers.forEach { it.remove() }
        markers.clear()
    }

    fun onDestroy() {
        destroyed = true
        hiddenAll()
    }
}
