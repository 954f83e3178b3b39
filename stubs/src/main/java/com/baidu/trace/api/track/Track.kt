// Stand-in for Baidu trace (com.baidu.trace.api.track): track query requests and answers.
package com.baidu.trace.api.track

import com.baidu.trace.model.CoordType
import com.baidu.trace.model.Point
import com.baidu.trace.model.ProcessOption
import com.baidu.trace.model.SortType

enum class SupplementMode { no_supplement, straight, driving, riding, walking }

class LatestPointRequest(val tag: Int, val serviceId: Long, val entityName: String) {
    var processOption: ProcessOption? = null
}

/** status 0 with the latest point; otherwise no data and an empty point. */
class LatestPointResponse(val tag: Int, val status: Int, val message: String, val latestPoint: Point)

/**
 * The client here only filters by time and pages the result, so isProcessed, processOption,
 * supplementMode and coordTypeOutput change nothing; Baidu's service uses them to denoise, fill
 * gaps and convert coordinates.
 */
class HistoryTrackRequest(
    val tag: Int,
    val serviceId: Long,
    val entityName: String,
    val startTime: Long,
    val endTime: Long,
    val isProcessed: Boolean,
    val processOption: ProcessOption?,
    val supplementMode: SupplementMode?,
    val sortType: SortType?,
    val coordTypeOutput: CoordType?,
    val pageSize: Int,
    val pageIndex: Int,
)

class HistoryTrackResponse(val tag: Int, val status: Int, val message: String, val total: Int, val trackPoints: List<Point>)

/** startTime/endTime in seconds. */
class DistanceRequest(val tag: Int, val serviceId: Long, val entityName: String) {
    var startTime = 0L
    var endTime = 0L
    var isProcessed = false
    var processOption: ProcessOption? = null
    var supplementMode: SupplementMode? = null
}

/** distance in metres. */
class DistanceResponse(val tag: Int, val status: Int, val message: String, val distance: Double)
