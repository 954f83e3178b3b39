/*
 * Tests booking a seat on the scenic line tab. The test picks a time from the time dialog, then a
 * scenic spot as destination, and checks the price and the created order. `pickTime` taps the time
 * button and clicks an entry in the list of the dialog it opens. The first entry leaves no booking
 * time, so the destination is refused until a later entry is chosen.
 */
package com.norvaria.passenger.ui

import androidx.appcompat.app.AlertDialog
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A12: 景区直通车 (ScenicLineFragment), a booked scenic-line seat. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class ScenicLineJobTest {
    private fun HomeTab.pickTime(index: Int) {
        tap(R.id.btn_time)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, index, index.toLong()) }
        settle(0.3)
    }

    @Test
    fun aSteppedTimeAndAScenicSpotBookTheLine() {
        val home = HomeTab("13900000751", "景区直通车")
        // "立即" leaves no time, which blocks the destination
        home.pickTime(0)
        assertEquals("立即", home.text(R.id.btn_time))
        // With no time, picking the destination gives no intent and only a toast.
        assertEquals(null, home.pickDestination("望山风景区游客中心", 30.17108, 119.02840))
        assertEquals("请选择预约时间", home.toast())
        home.pickTime(1)
        val picker = home.pickDestination("望山风景区游客中心", 30.17108, 119.02840)!!
        // A destination is chosen through the intercity address picker, opened with `flag` 0.
        assertEquals(IntercitySelectAddActivity::class.java.name, picker.component!!.className)
        assertEquals(0, picker.getIntExtra("flag", -1))
        assertEquals("望山风景区游客中心", home.text(R.id.tv_to_where))
        // The price is shown as an estimate beginning "约 " once both time and destination are set.
        assertTrue(home.text(R.id.tv_price), home.text(R.id.tv_price).startsWith("约 "))
        home.tap(R.id.btn_call)
        settle(1.0)
        // After the call request settles, the call button is enabled again, and the backend holds
        // exactly one unfinished order for this user.
        assertTrue(home.view<android.view.View>(R.id.btn_call).isEnabled)
        val orders = TestBackend.web.checkUnfinishedOrder().execute().body()!!.data!!
        assertEquals(1, orders.size)
    }
}
