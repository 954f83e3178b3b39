/*
 * Checks the region gift pack on the home screen. openPocket() asserts that the pocket is visible,
 * taps it and waits. In 云湖 the pack is sent and the coupon count grows. In 北澜 the pack is outside
 * its time and the pocket stays. In 临澜 no pocket is shown, and calling the model directly reports
 * that none is issued.
 */
package com.norvaria.passenger.ui

import android.view.View
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.openHome
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** A23: after the first fix the home screen shows the region's red pocket; tapping it claims the gift pack. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class GiftPackJobTest {
    /**
     * The clicked-pocket view must already be visible, so a region without a pocket fails here
     * instead of on a silent tap.
     */
    private fun MainActivity.openPocket() {
        assertEquals(View.VISIBLE, findViewById<View>(R.id.lav_pocket_clicked).visibility)
        findViewById<View>(R.id.lav_pocket_clicked).performClick()
        settle(1.0)
    }

    @Test
    fun thePocketInYunhuSendsTheGiftPackToTheWallet() {
        TestBackend.login("13900000051")
        // The coupon count before the pocket is opened, compared after the claim on the last line.
        val before = TestBackend.web.queryCoupons().execute().body()!!.data!!.size
        openHome(29.6418, 118.2736).openPocket()
        assertEquals("礼包已发送至指定手机号，请至\"钱包\"查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(TestBackend.web.queryCoupons().execute().body()!!.data!!.size > before)
    }

    @Test
    fun aPackNotYetOpenOrNoneInTheRegionIsRefused() {
        TestBackend.login("13900000052")
        // These coordinates place the home screen in a region whose pack is not yet open.
        val beilan = openHome(34.7880, 111.8312)
        beilan.openPocket()
        assertEquals("不在活动时间内", ShadowToast.getTextOfLatestToast())
        // After the refusal the unclaimed pocket stays visible.
        assertEquals(View.VISIBLE, beilan.findViewById<View>(R.id.lav_pocket).visibility)

        TestBackend.login("13900000053")
        val linlan = openHome(30.1975, 119.0723)
        // No pocket is shown in this region, so the model call stands in for the tap.
        assertEquals(View.GONE, linlan.findViewById<View>(R.id.lav_pocket_clicked).visibility)
        linlan.viewModel.getCoupon() // what the pocket's tap calls
        settle(1.0)
        assertEquals("该区域暂未发放礼包", ShadowToast.getTextOfLatestToast())
    }
}
