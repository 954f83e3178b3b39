/*
 * Reads the user's notices through the web client first, so the expected count and texts come from
 * the same data the screen loads. MessageActivity is then made visible and given time to load. The
 * test compares the list's item count and the first row's text with that data, taps the first row,
 * and expects BrowserActivity to start with a url ending in the notice's id.
 */
package com.norvaria.passenger.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A24: btn_message opens MessageActivity; its 通知 tab lists the user's notices, a tap opens the notice page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class MessageJobTest {
    @Test
    fun noticesAreListedAndOpenTheirPage() {
        TestBackend.login("13900000061")
        val notices = TestBackend.web.getMessage().execute().body()!!.data!!
        // visible() attaches the screen to a window so the list lays out rows, which getChildAt(0)
        // below relies on.
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().visible().get()
        settle(1.0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_message)
        assertEquals(notices.size, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals(notices[0].notice, row.findViewById<TextView>(R.id.tv_content).text.toString())
        assertTrue(notices.any { it.notice == "欢迎加入诺瓦出行" })
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        // The expected url is built from the id of the first notice, the same notice whose row was
        // tapped.
        assertEquals("http://passenger.example:8081/LepinServer/mobile/message/getMessage?id=${notices[0].id}", next.getStringExtra("url"))
    }
}
