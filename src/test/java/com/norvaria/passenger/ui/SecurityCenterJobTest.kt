package com.norvaria.passenger.ui

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class SecurityCenterJobTest {
    private val app get() = PassengerApp.instance

    @Test
    fun showsTheLocationAndServicePhoneAndDialsEachNumber() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 29.6418; longitude = 118.2736; time = System.currentTimeMillis()
            })
        }
        // one app per process on a device; here each test has its own, so the app's location singleton starts anew
        com.norvaria.passenger.manager.LocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // and so does the view models' factory, which keeps the first app it was given
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // before the home screen learnt the service phone, its button does nothing
        PassengerApp.servicePhone = null
        val first = Robolectric.buildActivity(SecurityCenterActivity::class.java).setup().get()
        // screens started by answers to earlier tests' requests are not this tap's
        while (shadowOf(first).nextStartedActivity != null) Unit
        first.findViewById<android.view.View>(R.id.btn_service).performClick()
        assertNull(shadowOf(first).nextStartedActivity)

        // the service phone the home screen fetched for the city (E4)
        PassengerApp.servicePhone = TestBackend.web.queryServicePhone("云湖市").execute().body()!!.data
        val activity = Robolectric.buildActivity(SecurityCenterActivity::class.java).setup().get()
        settle(2.0)
        val where = activity.findViewById<TextView>(R.id.tv_location).text.toString()
        assertTrue(where, where.contains("云湖市"))
        assertEquals(PassengerApp.servicePhone, activity.findViewById<TextView>(R.id.tv_service).text.toString())

        val dialed = { id: Int ->
            activity.findViewById<android.view.View>(id).performClick()
            shadowOf(activity).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); it.data.toString() }
        }
        assertEquals("tel:${PassengerApp.servicePhone}", dialed(R.id.btn_service))
        assertEquals("tel:122", dialed(R.id.btn_rescue))
        assertEquals("tel:4006002700", dialed(R.id.btn_insurance))
        assertEquals("tel:110", dialed(R.id.btn_cry_for_help))
        activity.findViewById<android.view.View>(R.id.btn_privacy).performClick()
        assertTrue(activity.isFinishing)
    }
}
