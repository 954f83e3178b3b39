package com.norvaria.passenger.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.google.android.material.tabs.TabLayout
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.TestBackend
import com.norvaria.passenger.settle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home screen signed in at 湖滨广场 in 云湖市, on the service tab named [tab]. */
class HomeTab(phone: String, tab: String) {
    val app = PassengerApp.instance
    val activity: MainActivity

    init {
        TestBackend.login(phone)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 29.6418; longitude = 118.2736; accuracy = 10f; time = System.currentTimeMillis() })
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        repeat(40) { if (tabs.tabCount == 0) settle(0.25) }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == tab }.view.performClick()
        settle(0.5)
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)
    fun text(id: Int) = view<TextView>(id).text.toString()
    fun tap(id: Int) { view<View>(id).performClick(); settle(0.3) }
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Opens the time sheet and confirms it, the day wheel turned to [day] (0: today, at about now). */
    fun pickBookingTime(day: Int = 1) {
        activity.findViewById<TabLayout?>(R.id.slide_tab)?.getTabAt(1)?.view?.performClick()
        tap(R.id.btn_time)
        val sheet = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<com.norvaria.passenger.ui.widget.DatePickerDialog>().last().requireView()
        (sheet.findViewById<android.view.ViewGroup>(R.id.date_view).getChildAt(0) as NumberPicker).value = day
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
        settle(0.3)
    }

    /** Taps the destination line; when the address screen opens, it answers with the place given. */
    fun pickDestination(title: String, lat: Double, lng: Double): Intent? {
        tap(R.id.tv_to_where)
        val started = shadowOf(activity).nextStartedActivityForResult ?: return null
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("end_poi_info", PoiItem("", LatLonPoint(lat, lng), title, "")))
        settle(1.5)
        return started.intent
    }

    /** The next activity of that class the app started (after an order, once its 1 s delay has run). */
    fun started(cls: Class<*>): Intent = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component!!.className == cls.name }
}
