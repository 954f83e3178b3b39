// Stand-in for Baidu trace (com.baidu.trace.LBSTraceClient): the tracking server can't be had here.
// Starting/stopping the trace and gathering answer success (0) at once; queries answer from the points
// the stand-in has been given through LBSTraceClient.addPoint (a test's or the start's call, not part of
// the real API), kept in memory per entity, as given (no coordinate conversion, no denoising).
package com.baidu.trace

import android.content.Context
import com.baidu.trace.api.entity.AroundSearchRequest
import com.baidu.trace.api.entity.AroundSearchResponse
import com.baidu.trace.api.entity.EntityInfo
import com.baidu.trace.api.entity.OnEntityListener
import com.baidu.trace.api.track.DistanceRequest
import com.baidu.trace.api.track.DistanceResponse
import com.baidu.trace.api.track.HistoryTrackRequest
import com.baidu.trace.api.track.HistoryTrackResponse
import com.baidu.trace.api.track.LatestPointRequest
import com.baidu.trace.api.track.LatestPointResponse
import com.baidu.trace.api.track.OnTrackListener
import com.baidu.trace.model.LatLng
import com.baidu.trace.model.LocationMode
import com.baidu.trace.model.OnCustomAttributeListener
import com.baidu.trace.model.OnTraceListener
import com.baidu.trace.model.Point
import com.baidu.trace.model.SortType
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class LBSTraceClient(private val context: Context) {
    private var traceListener: OnTraceListener? = null
    private var attributeListener: OnCustomAttributeListener? = null
    private var gatherInterval = 5
    private var packInterval = 30
    private var locationMode = LocationMode.High_Accuracy
    private var trace: Trace? = null
    private var gathering = false

    fun setInterval(gatherInterval: Int, packInterval: Int) {
        this.gatherInterval = gatherInterval
        this.packInterval = packInterval
    }

    fun setOnTraceListener(listener: OnTraceListener?) {
        traceListener = listener
    }

    fun setLocationMode(mode: LocationMode) {
        locationMode = mode
    }

    fun setOnCustomAttributeListener(listener: OnCustomAttributeListener?) {
        attributeListener = listener
    }

    fun startTrace(trace: Trace, listener: OnTraceListener?) {
        this.trace = trace
        (listener ?: traceListener)?.onStartTraceCallback(0, "success")
    }

    fun stopTrace(trace: Trace, listener: OnTraceListener?) {
        gathering = false
        this.trace = null
        (listener ?: traceListener)?.onStopTraceCallback(0, "success")
    }

    fun startGather(listener: OnTraceListener?) {
        val l = listener ?: traceListener
        if (trace == null) return l?.onStartGatherCallback(1, "trace not started") ?: Unit
        gathering = true
        l?.onStartGatherCallback(0, "success")
    }

    fun queryLatestPoint(request: LatestPointRequest, listener: OnTrackListener) {
        val latest = pointsOf(request.entityName).lastOrNull()
        listener.onLatestPointCallback(
            if (latest == null) LatestPointResponse(request.tag, 1, "no data", Point())
            else LatestPointResponse(request.tag, 0, "success", latest))
    }

    /** Points of the time window (seconds), in the order asked, one page (pageIndex from 1). */
    fun queryHistoryTrack(request: HistoryTrackRequest, listener: OnTrackListener) {
        val inWindow = pointsOf(request.entityName).filter { it.locTime in request.startTime..request.endTime }
        val sorted = if (request.sortType == SortType.desc) inWindow.reversed() else inWindow
        val page = sorted.drop((request.pageIndex - 1).coerceAtLeast(0) * request.pageSize).take(request.pageSize)
        listener.onHistoryTrackCallback(HistoryTrackResponse(request.tag, 0, "success", sorted.size, page))
    }

    /** The length in metres of the track within the time window (seconds). */
    fun queryDistance(request: DistanceRequest, listener: OnTrackListener) {
        val track = pointsOf(request.entityName).filter { it.locTime in request.startTime..request.endTime }
        val distance = track.zipWithNext { a, b -> metres(a.location, b.location) }.sum()
        listener.onDistanceCallback(DistanceResponse(request.tag, 0, "success", distance))
    }

    /** Entities whose latest point lies within the radius (metres) and is not older than activeTime. */
    fun aroundSearchEntity(request: AroundSearchRequest, listener: OnEntityListener) {
        val since = request.filterCondition?.activeTime ?: 0L
        val found = synchronized(tracks) { tracks.mapNotNull { (name, points) -> points.lastOrNull()?.let { EntityInfo(name, it) } } }
            .filter { it.latestLocation.locTime >= since && metres(it.latestLocation.location, request.center) <= request.radius }
            .drop((request.pageIndex - 1).coerceAtLeast(0) * request.pageSize).take(request.pageSize)
        listener.onAroundSearchCallback(AroundSearchResponse(request.tag, 0, "success", found))
    }

    companion object {
        /** The server's tracks: entity name to its points in time order. */
        private val tracks = HashMap<String, MutableList<Point>>()

        /** Gives the stand-in a point of an entity's track (a test's or the start's call). */
        @JvmStatic
        fun addPoint(entityName: String, point: Point) {
            synchronized(tracks) {
                val points = tracks.getOrPut(entityName) { mutableListOf() }
                points += point
                points.sortBy { it.locTime }
            }
        }

        private fun pointsOf(entityName: String): List<Point> = synchronized(tracks) { tracks[entityName]?.toList() ?: emptyList() }

        /** Great-circle distance in metres. */
        private fun metres(a: LatLng, b: LatLng): Double {
            val r = Math.PI / 180
            val h = sin((b.latitude - a.latitude) * r / 2).pow(2) +
                cos(a.latitude * r) * cos(b.latitude * r) * sin((b.longitude - a.longitude) * r / 2).pow(2)
            return 2 * 6371000.0 * asin(sqrt(h))
        }
    }
}

/** The trace of one entity of a service, as startTrace/stopTrace take it. */
class Trace {
    var serviceId = 0L
    var entityName: String? = null
    var isNeedObjectStorage = false
}
