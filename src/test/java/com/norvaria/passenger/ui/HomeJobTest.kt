/*
 * Tests the home screen against the test backend, the map and the IM client. The pickup follows
 * the first fix and later drags of the map, the chosen city comes back from CityListActivity, and
 * the nearby service tabs and cars load. An incoming IM message shows the unread dot. Further
 * tests check that concurrent place lookups each get their own answer, that the nearby-car timer
 * threads end with the activity, and that a disabled GPS provider raises a dialog.
 */
package com.norvaria.passenger.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.google.android.material.tabs.TabLayout
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.homeScreen
import com.norvaria.passenger.openHome
import com.norvaria.passenger.settle
import com.norvaria.passenger.util.toBD09
import com.norvaria.passenger.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** A4: the home screen follows the fix, a drag of the map and the chosen city; nearby service tabs; the unread dot. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class HomeJobTest {
    /**
     * Reads a TextView's text as a String for equality checks.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pickupFollowsTheMapAndTheChosenCity() {
        val userId = TestBackend.login("13900000041")
        // IM is signed in so that the message delivered at the end can raise the unread dot.
        JMessageClient.register(userId, "IM_PASSWORD_PLACEHOLDER", null, object : BasicCallback() { override fun gotResult(p0: Int, p1: String?) {} })
        JMessageClient.login(userId, "IM_PASSWORD_PLACEHOLDER", object : BasicCallback() { override fun gotResult(p0: Int, p1: String?) {} })
        val main = openHome(29.6418, 118.2736)
        assertEquals("云湖市", main.text(R.id.tv_city))
        assertEquals("湖滨广场", main.text(R.id.tv_from_where))
        // At least four service tabs are expected at this pickup.
        assertTrue(main.findViewById<TabLayout>(R.id.tab_layout).tabCount >= 4)
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_new_message).visibility)
        // the nearby cars asked for are those around the pickup: the server answers them nearest first
        fun latLng(point: String) = point.split(",").let { LatLng(it[0].toDouble(), it[1].toDouble()) }
        // The pickup point is converted to BD09 and parsed from its "lat,lng" text, the same
        // format as the car locations.
        val pickup = latLng(main.startPoiInfo!!.point.toBD09())
        // Each car location keeps only the text before the first "-", and its distance to the
        // pickup is computed in metres.
        val metres = ViewModelProvider(main)[MainViewModel::class.java].aroundTaxiData.value!!
            .map { AMapUtils.calculateLineDistance(pickup, latLng(it.carLoc!!.substringBefore("-"))) }
        // Distances must not fall by more than 1 m from one car to the next. For example, 120 then
        // 119.5 passes, while 120 then 118 fails; an empty list fails too.
        assertTrue(metres.toString(), metres.isNotEmpty() && metres.zipWithNext().all { (near, far) -> near <= far + 1 })

        // Moving the camera stands in for a drag, and the pickup name updates after the lookup
        // settles.
        main.map!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(29.6453, 118.2702))) // the user drags the map
        settle(1.5)
        assertEquals("云湖百货大楼", main.text(R.id.tv_from_where))

        main.findViewById<View>(R.id.tv_city).performClick()
        // Tapping the city starts CityListActivity, and its intent is reused to build that screen.
        val pick = shadowOf(main).nextStartedActivity
        val cities = Robolectric.buildActivity(CityListActivity::class.java, pick).setup().visible().get()
        settle(0.2)
        val list = cities.findViewById<RecyclerView>(R.id.rv_cities_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.tv_city_name)?.text == "临澜" }.performClick()
        // The city screen's result is handed back to MainActivity as the system would deliver it.
        shadowOf(main).receiveResult(pick, shadowOf(cities).resultCode, shadowOf(cities).resultIntent)
        settle(2.0)
        assertEquals("临澜市", main.text(R.id.tv_city))

        // An incoming IM message from any sender shows the unread dot.
        JMessageClient.deliverIncoming("driver-1", "我已到达起点")
        settle(0.2)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_new_message).visibility)
    }

    @Test
    fun eachPlaceLookupAnswersWithItsOwnPoint() {
        val model = MainViewModel(PassengerApp.instance)
        // a second drag of the map asks before the first answer has come
        val first = model.queryInfoOfPosition(LatLonPoint(29.6418, 118.2736))
        val second = model.queryInfoOfPosition(LatLonPoint(29.6453, 118.2702))
        settle(0.5)
        assertEquals("湖滨广场" to "29.6418,118.2736", first.value?.let { it.title to it.point })
        assertEquals("云湖百货大楼" to "29.6453,118.2702", second.value?.let { it.title to it.point })
    }

    @Test
    fun theNearbyCarPollEndsWithTheHomeScreen() {
        TestBackend.login("13900000042")
        // java.util.Timer threads are named "Timer-" followed by a number, so timers are found by
        // name.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()
        val before = timers()
        val home = homeScreen(29.6418, 118.2736, 1.0)
        // Only the timers that appeared while the home screen opened count as its polls.
        val polls = timers() - before
        assertTrue(polls.isNotEmpty())
        // Destroying the activity must stop those timers; any still alive after the wait fail the
        // check.
        home.pause().stop().destroy()
        settle(0.5)
        assertEquals(emptySet<Thread>(), polls.filter { it.isAlive }.toSet())
    }

    @Test
    fun locationServiceOffAsksToTurnItOn() {
        // GpsLiveData keeps the context of the first app of this JVM: let it take this test's
        com.norvaria.passenger.livedata.GpsLiveData::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val main = openHome(29.6418, 118.2736, 0.5)
        // GPS is switched off after the screen is open, which should make the app show its
        // location-services dialog.
        shadowOf(main.getSystemService(android.location.LocationManager::class.java))
            .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false)
        settle(1.0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("系统定位服务已关闭", shadowOf(dialog).title)
    }
}
