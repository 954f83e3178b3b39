/*
 * Tests the settings screen and the about screen it opens. A file written into the app's cache
 * before launch makes the cache size show in KB. Clearing the cache through its confirm dialog
 * brings it to "0B" with a success toast. The screen shows the version name and code, and the
 * about screen shows the version name and opens its link in another screen.
 */
package com.norvaria.passenger.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = PassengerApp::class)
class SettingsJobTest {

    @Test
    fun cacheIsMeasuredAndClearedVersionShownAndAboutOpens() {
        val app = PassengerApp.instance
        // 2048 bytes in a cache subfolder make the measured size come out in kilobytes.
        File(app.cacheDir, "img").apply { mkdirs() }.resolve("a.bin").writeBytes(ByteArray(2048))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val size = activity.findViewById<TextView>(R.id.tv_cache_size)
        assertTrue(size.text.toString(), size.text.endsWith("KB"))
        val version = app.packageManager.getPackageInfo(app.packageName, 0)
        // The version reads name then code, for example name 1.2 and code 5 give "V1.2.5".
        assertEquals("当前为最新版本 V${version.versionName}.${version.versionCode}", activity.findViewById<TextView>(R.id.tv_version).text.toString())

        activity.findViewById<android.view.View>(R.id.btn_clear_cache).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("是否清空缓存?", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clearing finishes through main-thread work that runs only when the looper is idled, so
        // the toast and the size are checked afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())
        assertEquals("0B", size.text.toString())

        // The upgrade tap starts no screen, since the next started screen is the about screen.
        activity.findViewById<android.view.View>(R.id.btn_upgrade_version).performClick()
        activity.findViewById<android.view.View>(R.id.tv_about).performClick()
        val about = shadowOf(activity).nextStartedActivity
        assertEquals(AboutUsActivity::class.java.name, about.component!!.className)
        val us = Robolectric.buildActivity(AboutUsActivity::class.java, about).setup().get()
        assertEquals("V${version.versionName}", us.findViewById<TextView>(R.id.tv_version).text.toString())
        us.findViewById<android.view.View>(R.id.btn_url).performClick()
        // The link is passed on to the next screen as the `url` extra.
        assertEquals("http://www.passenger-app.example", shadowOf(us).nextStartedActivity.getStringExtra("url"))
    }
}
