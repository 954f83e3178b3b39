/*
 * Signs in, puts the device at a fix in 云湖市 and opens the home screen, then checks the ad dialog
 * that the first fix brings up: one banner per service, every image loaded and a close mark that
 * dismisses it. It also checks that the pop is kept in appConfig, so the next splash screen shows
 * it with a click action.
 */
package com.norvaria.passenger.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import com.norvaria.passenger.util.appConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class AdJobTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns v and all its descendants, each parent before its children, so the dialog can be
     * searched by view type.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun firstFixShowsTheCityAdsAndKeepsThePopForTheSplash() {
        TestBackend.login("13900029001")
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both providers are on and report the same accurate fix, so whichever one the app listens
        // to delivers it.
        for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            lm.setProviderEnabled(p, true)
            lm.simulateLocation(Location(p).apply { latitude = 29.6418; longitude = 118.2736; accuracy = 10f; time = System.currentTimeMillis() })
        }
        // The activity is created and resumed but not made visible; the dialog still shows.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Four seconds lets the fix, the ad request and the image loads finish on the app's
        // network threads.
        settle(4.0)
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        val all = views(ad.window!!.decorView)
        // 云湖市 has all five services, one banner each
        assertEquals(5, all.filterIsInstance<ViewPager>().single().adapter!!.count)
        // the banners load from the backend stand-in's own address
        val pages = all.filterIsInstance<ImageView>()
        assertTrue(pages.isNotEmpty() && pages.all { it.drawable != null })
        // The close mark is found as the only TextView with that text.
        all.filterIsInstance<TextView>().single { it.text == "\u2715" }.performClick()
        assertFalse(ad.isShowing)
        assertTrue(app.appConfig.getString("splash_ad", null)!!.contains("\"image\":\"http://127.0.0.1:${TestBackend.server.port()}/ad/"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.findViewById<View>(R.id.iv_splash).hasOnClickListeners())
    }
}
