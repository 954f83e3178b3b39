/*
 * Checks the coupon screen. It lists a coupon the backend granted, and its redeem box refuses an
 * empty code, accepts a known code once and refuses an unknown one. Each step waits with settle
 * before reading the latest toast or the list, because the requests finish after the click.
 */
package com.norvaria.passenger.ui

import android.widget.EditText
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import com.norvaria.passenger.shownTexts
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
class CouponJobTest {
    /**
     * One phone number serves the whole test, so the coupon granted and the code redeemed belong
     * to the same account.
     */
    private val phone = "13900000064"

    @Test
    fun couponsAreListedAndACodeIsRedeemedOnce() {
        TestBackend.login(phone)
        // The granted coupon is later shown with the title "出租 测试券" and the text "满20元减5元券", where
        // 20 and 5 come from the 20.0 and 5.0 passed here.
        TestBackend.server.giveCoupon(phone, "测试券", 4, 5.0, 20.0)
        val activity = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        settle(1.0)
        val list = activity.findViewById<android.view.View>(R.id.rv_coupons)
        // The list's texts are the assertion message, so a failure shows what was listed.
        assertTrue(list.shownTexts().toString(), list.shownTexts().containsAll(listOf("出租 测试券", "满20元减5元券")))

        val code = activity.findViewById<EditText>(R.id.et_code)
        val redeem = activity.findViewById<android.view.View>(R.id.btn_active)
        redeem.performClick()
        // An empty code is refused before any request, so the toast is already there without a
        // settle.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast())
        settle(1.0)
        code.setText("welcome10")
        redeem.performClick()
        settle(1.0)
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        assertEquals("", code.text.toString())
        // After redemption the list holds two coupons: the granted one plus the one the code
        // added.
        assertEquals(2, (list as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
        // The same code in capitals is refused after the first redemption.
        code.setText("WELCOME10")
        redeem.performClick()
        settle(1.0)
        assertEquals("兑换失败", ShadowToast.getTextOfLatestToast())
        // An unknown code gets the same failure toast as a repeated one.
        code.setText("NOSUCHCODE")
        settle(1.0)
        redeem.performClick()
        settle(1.0)
        assertEquals("兑换失败", ShadowToast.getTextOfLatestToast())
    }
}
