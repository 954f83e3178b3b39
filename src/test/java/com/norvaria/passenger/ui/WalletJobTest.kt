/*
 * Tests the wallet: the balance text, and the details screen splitting entries into an expense
 * page and an income page. Two balance settings on the backend make one income entry and one
 * expense entry. The details screen's fragments are read for the texts they show.
 */
package com.norvaria.passenger.ui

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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class WalletJobTest {
    private val phone = "13900000062"

    @Test
    fun balanceShowsAndDetailsSplitExpensesFromIncome() {
        TestBackend.login(phone)
        // Going to 150.00 and then to 123.45 makes the details show +150.00 as income and 150.00 −
        // 123.45 = 26.55 as the expense −26.55.
        TestBackend.server.setBalance(phone, 150.0)
        TestBackend.server.setBalance(phone, 123.45)
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        settle(1.0)
        // The balance is shown to two decimals between "￥" and "元".
        assertEquals("￥123.45元", wallet.findViewById<android.widget.TextView>(R.id.tv_balance).text.toString())

        wallet.findViewById<android.view.View>(R.id.btn_detail).performClick()
        val intent = shadowOf(wallet).nextStartedActivity
        assertEquals(CapitalDetailsActivity::class.java.name, intent.component!!.className)
        val details = Robolectric.buildActivity(CapitalDetailsActivity::class.java, intent).setup().get()
        settle(0.5)
        // Both pages' fragments exist after setup, so each can be read without swiping to it.
        val pages = details.supportFragmentManager.fragments
        val expenses = pages.first { it is ConsumptionFragment }.requireView().shownTexts()
        val income = pages.first { it is RechargeFragment }.requireView().shownTexts()
        assertTrue(expenses.toString(), expenses.contains("-26.55") && !expenses.contains("+150.00"))
        assertTrue(income.toString(), income.contains("+150.00") && !income.contains("-26.55"))
    }
}
