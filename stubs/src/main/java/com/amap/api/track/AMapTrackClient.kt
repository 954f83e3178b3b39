// Stand-in for AMap's track SDK (com.amap.api.track): a track service that holds no terminals and no
// points; each query answers through its listener on the main thread, successfully and empty.
package com.amap.api.track

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.track.query.model.HistoryTrackRequest
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.OnTrackListener
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse

class AMapTrackClient(context: Context) {

    private val handler = Handler(Looper.getMainLooper())

    /** No terminal of that name exists. */
    fun queryTerminal(request: QueryTerminalRequest, listener: OnTrackListener) {
        handler.post { listener.onQueryTerminalCallback(QueryTerminalResponse(0L)) }
    }

    /** The terminal has no points in the time window. */
    fun queryHistoryTrack(request: HistoryTrackRequest, listener: OnTrackListener) {
        handler.post { listener.onHistoryTrackCallback(HistoryTrackResponse()) }
    }
}
