// Stand-in for AMap's track SDK (com.amap.api.track.query.model): the requests the app sends, the
// listener its answers come to, and the answers (error code 0 is success).
package com.amap.api.track.query.model

class QueryTerminalRequest(val sid: Long, val terminal: String)

/** Times in milliseconds; the rest as the track service takes them (correction, recoup, gap, order, page, page size, track). */
class HistoryTrackRequest(val sid: Long, val tid: Long, val startTime: Long, val endTime: Long, val correction: Int,
                          val recoup: Int, val gap: Int, val order: Int, val page: Int, val pageSize: Int, val trackId: String)

open class BaseResponse(val errorCode: Int = 0, val errorMsg: String = "success") {
    val isSuccess get() = errorCode == 0
}

/** [tid] is 0 when no terminal has the name. */
class QueryTerminalResponse(val tid: Long) : BaseResponse() {
    val isTerminalExist get() = tid != 0L
}

/** [count] points were found (none here). */
class HistoryTrackResponse(val count: Int = 0) : BaseResponse()

class AddTrackResponse : BaseResponse()

class AddTerminalResponse : BaseResponse()

class QueryTrackResponse : BaseResponse()

class DistanceResponse : BaseResponse()

class ParamErrorResponse : BaseResponse()

class LatestPointResponse : BaseResponse()

interface OnTrackListener {
    fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse)
    fun onCreateTerminalCallback(addTerminalResponse: AddTerminalResponse)
    fun onDistanceCallback(distanceResponse: DistanceResponse)
    fun onLatestPointCallback(latestPointResponse: LatestPointResponse)
    fun onHistoryTrackCallback(historyTrackResponse: HistoryTrackResponse)
    fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse)
    fun onAddTrackCallback(addTrackResponse: AddTrackResponse)
    fun onParamErrorCallback(paramErrorResponse: ParamErrorResponse)
}
