// Stand-in for AMap's POI search (com.amap.api.services.poisearch): keyword and type search within a
// city and nearby search, answered from the places data file (see services.core.Places).
package com.amap.api.services.poisearch

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.Places
import com.amap.api.services.core.answer

class PoiSearch(context: Context, private val query: Query) {

    /** Set to search around a point instead of the query's city. */
    var bound: SearchBound? = null
    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    /** Pages are counted from 1, [Query.pageSize] places each. */
    fun searchPOIAsyn() {
        val bound = bound
        val unknownCity = bound == null && !query.city.isNullOrBlank() && Places.city(query.city) == null
        val found = if (bound == null) Places.search(query.keyword, query.category, query.city)
        else Places.search(query.keyword, query.category, null, bound.center, bound.radius)
        val size = query.pageSize.coerceAtLeast(1)
        val page = found.drop((query.pageNum.coerceAtLeast(1) - 1) * size).take(size)
        val result = PoiResult(query, ArrayList(page.map { it.toPoiItem(bound?.center) }), (found.size + size - 1) / size)
        answer { listener?.onPoiSearched(if (unknownCity) null else result, if (unknownCity) Places.INVALID_PARAMS else Places.OK) }
    }

    class Query(val keyword: String?, val category: String?, val city: String?) {
        var pageSize = 20
        var pageNum = 1
    }

    class SearchBound(val center: LatLonPoint, val radius: Int)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, code: Int)
        fun onPoiItemSearched(item: PoiItem?, code: Int)
    }
}

class PoiResult(val query: PoiSearch.Query, val pois: ArrayList<PoiItem>, val pageCount: Int)
