/*
 * Robolectric check that WeChat pay responses sent to WXPayEntryActivity reach the PayResult
 * callbacks and close the screen. deliver() builds the activity from an intent carrying the
 * response bundle. It then calls onResp itself while the screen is still open. The test sends a
 * success, an error and a cancel code in that order, and checks the callbacks or toasts after each
 * one.
 */
package com.norvaria.passenger.wxapi

import android.content.Intent
import android.os.Bundle
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.model.PayResult
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class WXPayEntryJobTest {

    /** WeChat opens the entry screen with its pay response; the screen hands it on and closes. */
    private fun deliver(errCode: Int): WXPayEntryActivity {
        val resp = PayResp().apply { this.errCode = errCode }
        val screen = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            Intent(PassengerApp.instance, WXPayEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })).setup().get()
        if (!screen.isFinishing) screen.onResp(resp) // the SDK accepts only intents signed by WeChat itself
        return screen
    }

    @Test
    fun successAndFailureReachTheWaitingScreenAndCancelReachesNeither() {
        val seen = mutableListOf<String>()
        // PayResult.instance is one shared object, so these two callbacks stay set for all three
        // deliveries.
        PayResult.instance.onSuccess = { seen += "success" }
        PayResult.instance.onFailure = { seen += "failure" }
        assertTrue(deliver(0).isFinishing)
        assertEquals(listOf("success"), seen)
        assertTrue(deliver(-1).isFinishing)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        // With the WeChat SDK codes 0 success, -1 error and -2 user cancel, only the first two
        // reach a callback. So seen ends with exactly two entries, while the cancel shows only its
        // toast.
        assertTrue(deliver(-2).isFinishing)
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("success", "failure"), seen)
    }
}
