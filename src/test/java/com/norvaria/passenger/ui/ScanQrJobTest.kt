/*
 * Tests scanning a driver's code on the home tab: a current code for a known driver orders that
 * driver, and expired, unreadable or unknown codes each get their own toast. `scan` picks a
 * destination once, taps the face-to-face button and hands the text back as the scanner's result.
 * It then settles so the toast or the started trip can be checked. `code` builds the Base64 text
 * the scanner would read.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import com.uuzuche.lib_zxing.activity.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A8: 扫码上车 on the 专车 tab, the driver's code typed into the scanner stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class ScanQrJobTest {
    /**
     * Later scans in the same test reuse the destination picked by the first.
     */
    private fun HomeTab.scan(text: String) {
        if (activity.endPoiInfo == null) pickDestination("云湖火车站北出口", 29.6531, 118.2619)
        tap(R.id.btn_face_to_face)
        // Earlier started-for-result screens are skipped until the scanner's intent turns up;
        // `first` throws if none does.
        val scanner = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component!!.className == CaptureActivity::class.java.name }
        // `result_type` 1 with `result_string` is the result the scanner returns, fed straight to
        // the home screen's result handler.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
            Intent().putExtra("result_type", 1).putExtra("result_string", text))
        settle(1.5)
    }

    /**
     * The text is "driverId-millis", so the code for driver "20001" at millis 1000 encodes
     * "20001-1000". `NO_WRAP` keeps it on one line.
     */
    private fun code(driverId: String, millis: Long) = Base64.encodeToString("$driverId-$millis".toByteArray(), Base64.NO_WRAP)

    @Test
    fun aFreshCodeOrdersThatDriverAndTheTripOpens() {
        val home = HomeTab("13900000721", "专车")
        // The last taxi around the given point supplies a driver id the backend knows.
        val driver = TestBackend.web.getAroundTaxi(118.2736, 29.6418, "云湖市").execute().body()!!.data!!.last().ownerId!!
        home.scan(code(driver, System.currentTimeMillis()))
        val trip = home.started(TripActivity::class.java)
        // The order created by the scan belongs to that driver's `owner_id`.
        assertEquals(driver, TestBackend.server.order(trip.getStringExtra("order_id")!!)!!["owner_id"])
    }

    @Test
    fun expiredUnreadableAndUnknownCodesAreRefused() {
        val home = HomeTab("13900000723", "专车")
        // Codes two minutes old and two minutes ahead both count as expired, so the accepted
        // window is narrower on both sides.
        home.scan(code("20001", System.currentTimeMillis() - 120_000))
        assertEquals("二维码已失效", home.toast())
        home.scan(code("20001", System.currentTimeMillis() + 120_000))
        assertEquals("二维码已失效", home.toast())
        // Text that is not such a code and a code whose id is not a number both fail to parse. A
        // numeric id the backend doesn't know brings the system error toast.
        home.scan("扫到的不是司机码")
        assertEquals("二维码解析失败,请重试", home.toast())
        home.scan(code("no-driver", System.currentTimeMillis()))
        assertEquals("二维码解析失败,请重试", home.toast())
        home.scan(code("99999999", System.currentTimeMillis()))
        assertEquals("系统错误，请稍候重试", home.toast())
    }
}
