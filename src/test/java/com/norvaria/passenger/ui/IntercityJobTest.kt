/*
 * Tests the 城际 service. In one case a pickup in 云湖市 gets a destination in 临澜市 from
 * IntercitySelectAddActivity, the passenger count is set and a carpool is ordered. A keyword
 * search filters the address list. A charter car type is priced against the backend's quote and
 * ordered. A booking without a time, or a place with no intercity line, is refused. tapText()
 * clicks the nearest clickable ancestor of the view showing a text, and layOut() measures and lays
 * out a window so list rows exist.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.settle
import com.norvaria.passenger.util.toBD09
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class IntercityJobTest {
    /**
     * A getter, so each use reads the current application instance.
     */
    private val app get() = PassengerApp.instance

    /** The home screen, signed in and located in 云湖市, on its 城际 tab. */
    private fun home(phone: String): MainActivity = HomeTab(phone, "城际").activity

    /** Taps the row showing that text, as a finger on the list would. */
    private fun tapText(root: View, text: String) {
        // Depth-first search for the first TextView whose whole text equals the wanted text.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Walks up from the match to its first clickable ancestor, so taps reach the row that
        // handles them; !! fails the test if the text is absent.
        generateSequence(find(root)!!) { it.parent as? View }.first { it.isClickable }.performClick()
        settle(0.5)
    }

    /**
     * The raw 1080 and 1920 are unspecified measure specs with those sizes, then the decor view is
     * laid out on 1080×1920.
     */
    private fun Activity.layOut() = window.decorView.run { measure(1080, 1920); layout(0, 0, 1080, 1920) }

    @Test
    fun carpoolsToAnotherCityForTwoAndOpensTheTrip() {
        val main = home("13800000411")
        main.findViewById<View>(R.id.tv_to_where).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        // On the 城际 tab the destination opens the intercity address picker, not the plain one.
        assertEquals(IntercitySelectAddActivity::class.java.name, pick.intent.component!!.className)
        val select = Robolectric.buildActivity(IntercitySelectAddActivity::class.java, pick.intent).setup().visible().get()
        settle(0.5)
        // Laid out again after the city tap, because the address list is filled only then.
        select.layOut()
        tapText(select.findViewById(R.id.rv_cities_list), "临澜市")
        select.layOut()
        val address = select.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_address_list)
        // The first address's title is kept to check that it becomes the destination shown on the
        // home screen.
        val title = address.getChildAt(0).findViewById<TextView>(R.id.tv_location).text.toString()
        address.getChildAt(0).performClick()
        // Polls up to 20 × 0.25 s for the picker to finish after the tap.
        repeat(20) { if (!select.isFinishing) settle(0.25) }
        assertTrue(select.isFinishing)
        // The picker's result is fed back as the system would deliver it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        settle(1.0)
        assertEquals(title, main.findViewById<TextView>(R.id.tv_to_where).text.toString())
        val price = main.findViewById<TextView>(R.id.tv_price)
        assertTrue(price.text.toString(), price.text.startsWith("约 "))

        main.findViewById<View>(R.id.tv_person_num).performClick()
        settle(0.5)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val adults = sheet.findViewById<View>(R.id.adult_num)
        // Five plus taps reach the point where plus is disabled, and one minus then leaves the
        // count shown as 4人.
        repeat(5) { adults.findViewById<View>(R.id.btn_plus).performClick() }
        assertFalse(adults.findViewById<View>(R.id.btn_plus).isEnabled)
        adults.findViewById<View>(R.id.btn_minus).performClick()
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
        settle(1.0)
        assertEquals("4人", main.findViewById<TextView>(R.id.tv_person_num).text.toString())
        // The price is still shown after the count changes.
        assertTrue(price.text.toString(), price.text.startsWith("约 "))

        main.findViewById<View>(R.id.btn_call).performClick()
        settle(1.5)
        val trip = shadowOf(main).nextStartedActivity
        assertEquals(TripActivity::class.java.name, trip.component!!.className)
        // A positive status means the server created the order opened by the trip screen.
        assertTrue(TestBackend.server.orderStatus(trip.getStringExtra("order_id")) > 0)
    }

    @Test
    fun aKeywordWithoutPlacesEmptiesTheAddressList() {
        TestBackend.login("13800000414")
        // The pickup is given directly through the start_poi_info extra, without the home screen.
        val pickup = PoiInfo("东江省", "云湖市", "湖滨区", "湖滨广场", "湖滨路88号", "29.64205,118.27402")
        val select = Robolectric.buildActivity(IntercitySelectAddActivity::class.java,
            Intent(app, IntercitySelectAddActivity::class.java).putExtra("start_poi_info", pickup)).setup().visible().get()
        settle(0.5)
        select.layOut()
        tapText(select.findViewById(R.id.rv_cities_list), "临澜市")
        select.layOut()
        val address = select.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_address_list)
        fun titles() = (0 until address.childCount).mapNotNull { address.getChildAt(it).findViewById<TextView?>(R.id.tv_location)?.text?.toString() }
        assertTrue(titles().isNotEmpty())
        select.findViewById<TextView>(R.id.et_input_add).text = "东站"
        settle(0.5)
        // The keyword narrows the 临澜市 addresses to the two whose names contain it, in this order.
        assertEquals(listOf("临澜东站", "临澜东站西出口"), titles())
        select.findViewById<TextView>(R.id.et_input_add).text = "无此地名"
        settle(0.5)
        // A keyword matching no place leaves the list with no rows, not the previous results.
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun chartersACarTypeAtItsPrice() {
        val home = HomeTab("13800000413", "城际")
        home.pickDestination("临澜东站西出口", 30.1975, 119.0723)
        // The intercity panel is the single JTaxiFragment on the home screen; its own tab bar
        // switches between carpool and charter.
        val panel = home.activity.supportFragmentManager.fragments.filterIsInstance<JTaxiFragment>().single().requireView()
        val tabs = panel.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("拼车", "包车"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.view.performClick()
        settle(1.0)
        tapText(panel.findViewById(R.id.rv_car_types), "商务型7座")
        // The same quote is asked of the backend with the screen's own start and end points, to
        // compare against the shown price.
        val quote = TestBackend.web.queryIntercityPrice(home.activity.startPoiInfo!!.point.toBD09(),
            home.activity.endPoiInfo!!.point.toBD09(), 2, "2", 1).execute().body()!!.data!!
        // The shown price is totalFee − couponFee with two decimals; for example, 120.00 − 10.00
        // would read "约 110.00 元".
        assertTrue(home.text(R.id.tv_price), home.text(R.id.tv_price).startsWith("约 %.2f 元".format(quote.totalFee - quote.couponFee)))
        home.tap(R.id.btn_call)
        settle(1.5)
        val order = TestBackend.server.order(home.started(TripActivity::class.java).getStringExtra("order_id"))!!
        // After the 包车 tab and the 商务型7座 car type, the order is stored with cc_order_type "2" and
        // car_type_id "2".
        assertEquals("2", order["cc_order_type"])
        assertEquals("2", order["car_type_id"])
    }

    @Test
    fun asksForATimeWhenBookingAndSaysWhereNoLineRuns() {
        val main = home("13800000412")
        val slide = main.findViewById<TabLayout>(R.id.slide_tab)
        // The second slide tab is the booking mode, where a time is needed before choosing a
        // destination.
        slide.getTabAt(1)!!.view.performClick()
        main.findViewById<View>(R.id.tv_to_where).performClick()
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast())

        // A place far from any line, with flag 1, makes the picker report that no intercity route
        // is open and finish at once.
        val nowhere = PoiInfo("", "远方市", "", "荒野", null, "45.0000,90.0000")
        val select = Robolectric.buildActivity(IntercitySelectAddActivity::class.java,
            Intent(app, IntercitySelectAddActivity::class.java).putExtra("start_poi_info", nowhere).putExtra("flag", 1)).setup().get()
        settle(0.5)
        assertEquals("该地区暂未开通跨城路线", ShadowToast.getTextOfLatestToast())
        assertTrue(select.isFinishing)
    }
}
