/*
 * Shows the about screen: it sets up the toolbar with a callback that goes back, loads the
 * launcher icon, shows the installed version and opens the website in BrowserActivity on tap.
 * Dialing the phone number goes through the permission dispatcher, which gets the request results
 * through onRequestPermissionsResult.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.quabenix.imageloader.load

import org.jetbrains.anko.startActivity

class AboutUsActivity : AppCompatActivity(), ToolbarManager {
    // toolbar view from the layout
    override val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.view_toolbar)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initToolbar(this, "关于我们",false){
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_logo).load(R.mipmap.ic_launcher)
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // Puts V in front of versionName, so a versionName of 1.2.0 shows V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + packageInfo.versionName

        findViewById<TextView>(R.id.btn_url).setOnClickListener {
            startActivity<BrowserActivity>("url" to "http://www.passenger-app.example")
        }
    }
    fun callPhone(){
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890")))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Calls the two-argument extension from the dispatcher file rather than this override,
        // which is how a granted permission leads to callPhone.
        onRequestPermissionsResult(requestCode,grantResults)
    }
}
