/*
 * Robolectric check of the TrackManager singleton. It first starts and stops gathering for an
 * entity, checking the start callback and that a TrackReceiver is registered and then removed. It
 * then polls the entity's latest location on a timer, and queries the distance it covered.
 * init(app) and the callback must come before startGather, and the LBSTraceClient points must be
 * added before polling or querying.
 */
package com.obtatec.track

import android.os.Looper
import android.preference.PreferenceManager
import com.baidu.trace.LBSTraceClient
import com.baidu.trace.model.LatLng
import com.baidu.trace.model.Point
import com.baidu.trace.model.TraceLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackManagerJobTest {

    @Test
    fun gatheringStartsAndStopsAndTheEntityIsFollowedAndMeasured() {
        val app = RuntimeEnvironment.getApplication()
        val track = TrackManager.instance
        track.init(app)
        val calls = mutableListOf<String>()
        track.trackCallback = object : TrackCallback {
            override fun onStartGather(status: Int, message: String?) { calls += "start $status" }
            override fun onStopGather(status: Int, message: String?) { calls += "stop $status" }
        }
        // a flag that an earlier, killed process left set keeps no receiver from this one
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRegisterReceiver", true).commit()
        fun registered() = shadowOf(app).registeredReceivers.any { it.broadcastReceiver is TrackReceiver }
        track.startGather("car-7")
        assertEquals(listOf("start 0"), calls)
        assertTrue(registered())
        track.stopGather()
        assertFalse(registered())

        // Point times are in seconds, while queryDistance takes milliseconds, hence the ×1000
        // below.
        val now = System.currentTimeMillis() / 1000
        // The two points differ by 0.009 degrees of latitude at the same longitude, about 0.009 ×
        // 111 km ≈ 1000 m. That is the distance asserted below, within 10 m.
        LBSTraceClient.addPoint("car-7", Point(LatLng(29.6440, 118.2712), now - 60))
        LBSTraceClient.addPoint("car-7", Point(LatLng(29.6530, 118.2712), now - 30))
        val seen = mutableListOf<TraceLocation>()
        track.startRealTimeLoc("car-7", 2000) { seen += it }
        // 4100 ms covers two full 2000 ms intervals with 100 ms to spare. The assert expects three
        // locations, the last at the newer point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        track.stopRealTimeLoc()
        assertEquals(3, seen.size)
        assertEquals(29.6530, seen.last().latitude, 1e-6)

        var distance = 0.0
        // The window starts 120 s back, so both points (60 s and 30 s old) fall inside it. The
        // assert right after needs the callback to have run before queryDistance returns.
        track.queryDistance("car-7", (now - 120) * 1000, now * 1000) { distance = it }
        assertEquals(1000.0, distance, 10.0)
    }
}
