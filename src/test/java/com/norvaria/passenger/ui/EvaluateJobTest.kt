/*
 * Tests the trip evaluation screen in Robolectric against the test backend. A paid order is rated
 * with four stars, capped at three labels, given a short comment and submitted. The screen then
 * switches to show the user's evaluation. Star animations are checked with a minimal Lottie
 * composition, and an unpaid order is refused while the form stays open. open() builds
 * EvaluateActivity with the page and order id extras that it reads.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class EvaluateJobTest {
    /**
     * A getter, so each use reads the current TestBackend.server.
     */
    private val server get() = TestBackend.server

    private fun open(page: Int, id: String) = Robolectric.buildActivity(EvaluateActivity::class.java,
        Intent(PassengerApp.instance, EvaluateActivity::class.java).putExtra("page", page).putExtra("order_id", id)).setup().get()

    @Test
    fun ratesThreeLabelsAtMostThenShowsBothEvaluations() {
        val phone = "13800000531"
        TestBackend.login(phone)
        server.setBalance(phone, 500.0)
        val id = TestBackend.order()
        // Up to ten advances, each skipped once the status is 5, leave the trip finished so it can
        // be paid from the balance.
        repeat(10) { if (server.orderStatus(id) != 5) server.advanceOrder(id) }
        TestBackend.web.payByBalance(id, null).execute()
        val screen = open(EvaluateActivity.PAGE_EVALUATE, id)
        settle(1.0)
        // star_4 is the fourth of five stars, and its description text is checked on the next
        // line.
        screen.findViewById<View>(R.id.star_4).performClick()
        assertEquals("非常满意", screen.findViewById<TextView>(R.id.tv_desc).text.toString())
        val labels = screen.findViewById<RecyclerView>(R.id.rv_labels)
        // The label list is measured and laid out so its rows exist for getChildAt.
        labels.measure(0, 0); labels.layout(0, 0, 1080, 1920)
        // The fourth label tap goes over the limit and only shows the toast, so three labels stay
        // selected; tv_label_3_user below shows this.
        repeat(4) { labels.getChildAt(it).findViewById<View>(R.id.label).performClick() }
        assertEquals("最多选择3个标签", ShadowToast.getTextOfLatestToast())
        screen.findViewById<TextView>(R.id.et_content).text = "好"
        // With one character typed, the counter reports four characters still missing, yet
        // submitting still goes through.
        assertEquals("还差4个字", screen.findViewById<TextView>(R.id.tv_length).text.toString())
        screen.findViewById<View>(R.id.btn_submit).performClick()
        settle(1.5)
        // Status 7 marks the order as evaluated on the server.
        assertEquals(7, server.orderStatus(id))
        assertTrue(screen.findViewById<TextView>(R.id.tv_content_user).text.contains("好"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_label_3_user).visibility)
        assertEquals("点击查看Ta的评价", screen.findViewById<TextView>(R.id.bottom_hint).text.toString())
    }

    /**
     * The higher star is tapped first and the lower one right after, before the first animation
     * has finished.
     */
    @Test
    fun aLowerStarTappedAtOnceLeavesTheHigherOnesDark() {
        TestBackend.login("13800000533")
        val screen = open(EvaluateActivity.PAGE_EVALUATE, TestBackend.order())
        val stars = listOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5).map { screen.findViewById<LottieAnimationView>(it) }
        // A one-second, layer-less composition gives the stars an animation whose progress can be
        // read without real animation files.
        val composition = LottieCompositionFactory.fromJsonStringSync("""{"v":"5.5.2","fr":30,"ip":0,"op":30,"w":10,"h":10,"layers":[]}""", null).value!!
        stars.forEach { it.setComposition(composition) }
        settle(1.0)
        stars[4].performClick()
        stars[1].performClick()
        settle(1.0)
        // The second star decides the final rating and its text, not the fifth star tapped first.
        assertEquals("一般", screen.findViewById<TextView>(R.id.tv_desc).text.toString())
        // a played star ends its part of the animation at 0.5
        assertEquals(listOf(true, true, false, false, false), stars.map { it.progress > 0.4f })
    }

    @Test
    fun anUnpaidOrderIsRefused() {
        TestBackend.login("13800000532")
        val unpaid = open(EvaluateActivity.PAGE_EVALUATE, TestBackend.order())
        settle(0.5)
        unpaid.findViewById<View>(R.id.btn_submit).performClick()
        settle(2.0)
        assertEquals(unpaid.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        // After the refusal the form is still shown, including its label list.
        assertTrue(unpaid.findViewById<View>(R.id.rv_labels).isShown)
    }
}
