/*
 * Publishes a driver's latest track by polling the server while the data is observed. When an
 * observer becomes active, a timer calls getLatestTrack at once and then every 10 seconds. Each
 * call posts the server's LatestTrack, or null on failure. onInactive stops the timer until the
 * next activation, and cancelLoop stops it for good. A separate path, getHistoryTrack, looks up
 * the terminal id from the track service once, caches it, and then queries a five-second history
 * window. That path only posts a value when the query fails.
 */
package com.norvaria.passenger.livedata

import androidx.lifecycle.LiveData

import com.amap.api.track.AMapTrackClient
import com.amap.api.track.query.model.HistoryTrackRequest
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.model.LatestTrack
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback

import java.util.Timer

import kotlin.concurrent.timer

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DriverTrackData(private val id: String, private val terminalName: String = "") : LiveData<LatestTrack>() {

    private val aMapTrackClient: AMapTrackClient by lazy { AMapTrackClient(PassengerApp.instance) }
    /**
     * Cached after the first successful terminal lookup, so later history queries skip
     * queryTerminal.
     */
    private var terminalId: Long? = null
    private var looper: Timer? = null
    /**
     * Set to false only by cancelLoop, after which onActive no longer starts the timer.
     */
    private var canLoop = true

    private fun getHistoryTrack() {
        terminalId?.let { queryHistoryTrack(it) }
                ?: aMapTrackClient.queryTerminal(QueryTerminalRequest(75978L, terminalName), object : SimpleTrackListener {
                    override fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse) {
                        // tid is stored only when the lookup succeeds and the terminal exists.
                        // Otherwise nothing is posted and terminalId stays null.
                        if (queryTerminalResponse.isSuccess && queryTerminalResponse.isTerminalExist) {
                            this@DriverTrackData.terminalId = queryTerminalResponse.tid
                            this@DriverTrackData.terminalId?.run { queryHistoryTrack(this) }
                        }
                    }
                })
    }

    private fun queryHistoryTrack(terminalId: Long) {
        // The window runs from 5000 ms before now up to now.
        val historyTrackRequest = HistoryTrackRequest(75978L, terminalId,
                System.currentTimeMillis() - 5000, System.currentTimeMillis(),
                1, 1, 5000,
                0, 1, 100, "")
        aMapTrackClient.queryHistoryTrack(historyTrackRequest, object : SimpleTrackListener {
            override fun onHistoryTrackCallback(historyTrackResponse: HistoryTrackResponse) {
                historyTrackResponse.run {
                    if (!isSuccess) {
                        // A failure posts null, and a successful response leaves the current value
                        // unchanged.
                        this@DriverTrackData.value = null
                    }
                }
            }
        })
    }

    private fun getLatestTrack(id: String) {
        // A new Retrofit client is built on every call, which means every ten seconds while
        // polling.
        Retrofit.Builder().baseUrl("https://passenger.example:8081/server/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .getLatestTrack(id)
                .enqueue(object : CommonCallback<LatestTrack> {
                    override fun onSuccess(model: LatestTrack?) {
                        this@DriverTrackData.value = model
                    }

                    override fun onFailure(code: String?, message: String?) {
                        this@DriverTrackData.value = null
                    }
                })
    }

    override fun onActive() {
        if (canLoop) {
            // Unnamed, non-daemon timer: it fires immediately and then every 10000 ms.
            looper = timer(null, false, 0L, 10000L) {
                this@DriverTrackData.getLatestTrack(id)
            }
        }
    }

    override fun onInactive() {
        // looper is cancelled and cleared so the next onActive creates a fresh timer. A cancelled
        // Timer cannot be scheduled again.
        super.onInactive()
        looper?.run { cancel() }
        looper = null
    }

    fun cancelLoop() {
        looper?.run { cancel() }
        looper = null
        // Unlike onInactive, this also stops later activations from restarting the timer.
        canLoop = false
    }
}
