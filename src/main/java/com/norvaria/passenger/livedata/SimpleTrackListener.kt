/*
 * Provides empty default bodies for every OnTrackListener callback. An object expression can then
 * override only the responses it needs, as DriverTrackData does for terminal and history queries.
 * Any callback that is not overridden drops its response without notice.
 */
package com.norvaria.passenger.livedata

import com.amap.api.track.query.model.AddTerminalResponse
import com.amap.api.track.query.model.AddTrackResponse
import com.amap.api.track.query.model.DistanceResponse
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.LatestPointResponse
import com.amap.api.track.query.model.OnTrackListener
import com.amap.api.track.query.model.ParamErrorResponse
import com.amap.api.track.query.model.QueryTerminalResponse
import com.amap.api.track.query.model.QueryTrackResponse

interface SimpleTrackListener : OnTrackListener {
    override fun onAddTrackCallback(addTrackResponse: AddTrackResponse) {
        //IGNORED
    }

    override fun onCreateTerminalCallback(addTerminalResponse: AddTerminalResponse) {
        //IGNORED
    }

    override fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse) {
        //IGNORED
    }

    override fun onDistanceCallback(distanceResponse: DistanceResponse) {
        //IGNORED
    }

    /**
     * Parameter errors are dropped here too, so a request rejected for bad parameters never
     * reaches an implementer that overrides only its query callback.
     */
    override fun onParamErrorCallback(paramErrorResponse: ParamErrorResponse) {
        //IGNORED
    }

    /**
     * DriverTrackData overrides this and the terminal callback below, and the other defaults stay
     * empty.
     */
    override fun onHistoryTrackCallback(historyTrackResponse: HistoryTrackResponse) {
        //IGNORED
    }

    override fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse) {
        //IGNORED
    }

    override fun onLatestPointCallback(latestPointResponse: LatestPointResponse) {
        //IGNORED
    }
}
