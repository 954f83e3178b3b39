/*
 * Tests the address picker the taxi tabs open. It covers a searched destination returned and kept
 * at the top of later lists, an empty search result, and a start point chosen near the pickup.
 * `open` starts the screen with `request_type` and the pickup place and makes it visible so the
 * list lays out rows. `rows` and `title` read only the rows that are laid out.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.settle
import com.norvaria.passenger.ui.adapter.AddressListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A5: the taxi fragments open SelectAddActivity with request_type 0 (destination) or 1 (start) and the pickup. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class SelectAddJobTest {
    /**
     * The pickup place the tabs pass along; its last field holds latitude and longitude as one
     * string.
     */
    private val pickup = PoiInfo("东江省", "云湖市", "湖滨区", "湖滨广场", "湖滨路88号", "29.64205,118.27402")

    /**
     * Calling `visible()` attaches the views so the RecyclerView lays out children that `rows` can
     * read.
     */
    private fun open(type: Int) = Robolectric.buildActivity(SelectAddActivity::class.java,
        Intent(PassengerApp.instance, SelectAddActivity::class.java).putExtra("request_type", type).putExtra("start_poi_info", pickup))
        .setup().visible().get()

    /**
     * Only children with a `tv_location` view count as place rows, so any other kind of row is
     * left out.
     */
    private fun SelectAddActivity.rows() = findViewById<RecyclerView>(R.id.rv_address_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView?>(R.id.tv_location) != null }
    }

    private fun android.view.View.title() = findViewById<TextView>(R.id.tv_location).text.toString()

    @Test
    fun aSearchedDestinationIsReturnedAndKeptInTheHistory() {
        val first = open(0)
        first.findViewById<EditText>(R.id.et_input_add).setText("火车站")
        settle(1.0)
        first.rows().first { it.title() == "云湖火车站" }.performClick()
        settle(1.0)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        // A destination comes back as an AMap `PoiItem` under `end_poi_info`.
        assertEquals("云湖火车站", shadowOf(first).resultIntent.getParcelableExtra<PoiItem>("end_poi_info")!!.title)

        val again = open(0)
        settle(1.0)
        // on top of the list: the search's places may be laid out first, and then the list keeps them in view
        assertEquals("云湖火车站", (again.findViewById<RecyclerView>(R.id.rv_address_list).adapter as AddressListAdapter).data.first().title)
    }

    @Test
    fun aSearchWithoutPlacesEmptiesTheList() {
        val activity = open(0)
        val input = activity.findViewById<EditText>(R.id.et_input_add)
        input.setText("火车站")
        settle(1.0)
        assertTrue(activity.rows().isNotEmpty())
        // A search with no matches empties the list rather than keeping the earlier results.
        input.setText("无此地名")
        settle(1.0)
        assertEquals(emptyList<String>(), activity.rows().map { it.title() })
    }

    @Test
    fun aStartNearThePickupIsReturned() {
        val activity = open(1)
        // With `request_type` 1, places near the pickup are listed without typing anything.
        settle(1.0)
        val row = activity.rows().first { it.title() == "湖滨广场东门" }
        row.performClick()
        // A start comes back as a `PoiInfo` under `start_poi_info`, carrying its city.
        val start = shadowOf(activity).resultIntent.getParcelableExtra<PoiInfo>("start_poi_info")!!
        assertEquals("湖滨广场东门", start.title)
        assertEquals("云湖市", start.city)
    }
}
