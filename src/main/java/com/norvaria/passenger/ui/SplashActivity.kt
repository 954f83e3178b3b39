/*
 * Shows a splash screen with an optional configured image, then opens MainActivity after a
 * three-second countdown or a skip tap. Both triggers run the same gate: the stored agreement
 * flag, the AgreementDialog if that flag is unset, and then the location permission check.
 * Permission results are routed to the dispatcher's extension function.
 */
package com.norvaria.passenger.ui

import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.norvaria.passenger.R
import com.norvaria.passenger.model.AdModel
import com.norvaria.passenger.ui.widget.AgreementDialog
import com.norvaria.passenger.util.appConfig
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.put
import com.google.gson.Gson
import com.quabenix.imageloader.load
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import permissions.dispatcher.PermissionRequest

class SplashActivity : AppCompatActivity() {
    /**
     * Set by the skip button so that the timer's onFinish does not start the agreement and
     * permission flow a second time.
     */
    var isSkip = false
    private val countDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 2400 ms remaining shows 2s.
            btn_skip.text = "跳过${millisUntilFinished / 1000}s"
        }

        override fun onFinish() {
            if (!isSkip) {
                // Once the dialog is accepted, the flag is persisted, so later launches go
                // straight to the permission check.
                if (this@SplashActivity.sharedPreferences.getBoolean("isAgreementGranted",false))
                    openNewActivityWithPermissionCheck()
                else
                    AgreementDialog()
                        .onGranted {
                            this@SplashActivity.sharedPreferences.put("isAgreementGranted" to true)
                            openNewActivityWithPermissionCheck()
                        }
                        .onDenial {
                            // Declining the agreement ends the whole process, not just this
                            // screen.
                            System.exit(0)
                        }.show(supportFragmentManager, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initView()
        countDownTimer.start()
    }


    override fun onDestroy() {
        // Cancelling first keeps onFinish from showing a dialog on an activity that is being
        // destroyed.
        countDownTimer.cancel()
        super.onDestroy()
    }

    private fun initView() {
        // A missing or blank splash_ad value gives a null ad, so load receives a null image.
        val ad = appConfig.getString("splash_ad", null)?.let {
            if (it.isNotBlank())
                Gson().fromJson(it, AdModel.Ad::class.java)
            else
                null
        }
        iv_splash.load(ad?.image)
        if (ad?.url != null && ad.url.isNullOrEmpty()
                .not()
        ) iv_splash.setOnClickListener {
        }
        btn_skip.setOnClickListener {
            isSkip = true
            if (sharedPreferences.getBoolean("isAgreementGranted",false))
                openNewActivityWithPermissionCheck()
            else
                AgreementDialog()
                    .onGranted {
                        sharedPreferences.put("isAgreementGranted" to true)
                        openNewActivityWithPermissionCheck()
                    }
                    .onDenial {
                        System.exit(0)
                    }.show(supportFragmentManager, null)
        }
    }

    fun openNewActivity() {
        startActivity<MainActivity>()
    }

    //动态权限询问
    fun alertDialog(request: PermissionRequest) {
        alert {
            title = "请允许获取位置信息"
            message = "我们需要获取位置信息,为您进行定位服务;否则您将无法正常使用本软件!"
            positiveButton(android.R.string.yes) {
                request.proceed()
            }
            // Refusing the rationale ends the splash screen without opening MainActivity.
            negativeButton(android.R.string.no) {
                request.cancel()
                finish()
            }
        }.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument call resolves to the dispatcher's extension, not back to this override,
        // so there is no recursion.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
