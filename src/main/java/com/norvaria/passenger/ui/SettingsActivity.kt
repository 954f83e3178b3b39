/*
 * Builds the settings screen: it shows the cache size and version state, and wires click handlers
 * for clearing the cache, editing the profile, checking for upgrades, logging out, and opening the
 * agreement and about pages. The layout must be set before initView runs, because the synthetic
 * view references need the inflated layout.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cn.jpush.im.android.api.JMessageClient

import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ActivityStack
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.util.CacheUtil
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.myToast
import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * 应用设置
 */

class SettingsActivity() : AppCompatActivity(), ToolbarManager {
	/**
	 * The lookup is lazy, so it runs only after onCreate has set the layout.
	 */
	override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings)
		// This must come after setContentView so the toolbar view exists. Tapping navigation goes
		// back.
		initToolbar(this, "设置", false){ onBackPressed() }
		initView()
	}

	private fun initView() {
		// This is called at startup and again after a successful clear, so the label stays
		// current.
		setCacheSize()
		loadUpgradeInfo()
		//清除缓存
		btn_clear_cache.setOnClickListener {
			//是否清除缓存
			alert {
				message = "是否清空缓存?"
				negativeButton(android.R.string.no) {}
				positiveButton(android.R.string.yes) {
					// Only a true result shows the toast and refreshes the size. On false, nothing
					// visible happens.
					if (CacheUtil.clearAllCache(applicationContext)) {
						myToast("清除缓存成功")
						setCacheSize()
					}
				}
			}.show()
		}
		tv_user.setOnClickListener {
			//个人资料
			startActivity<UserEditorActivity>()
		}
		//版本更新
		btn_upgrade_version.setOnClickListener {
			Beta.checkUpgrade()
		}
		tv_logout.setOnClickListener {
			alert("确定退出当前账号吗?"){
				positiveButton(android.R.string.ok) {
					// Stored preferences, the login flag and the IM session are all cleared before
					// every activity is finished and the main screen is restarted.
					this@SettingsActivity.sharedPreferences.edit().clear().apply()
					PassengerApp.login = false
					JMessageClient.logout()
					//关闭所有的Activity
					ActivityStack.manager?.finishAllActivity()
					//重新开始加载主页面
					val intent = Intent(this@SettingsActivity, MainActivity::class.java)
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					startActivity(intent)

				}
				negativeButton(android.R.string.cancel){}
			}.show()
		}
		//用户协议
		tv_agreement.setOnClickListener {
			startActivity<BrowserActivity>("url" to "http://passenger.example:8081/help/individualprivacy.html")
		}

		//关于我们
		tv_about.setOnClickListener {
			startActivity<AboutUsActivity>()
		}
	}

	/**
	 * 加载新版本信息
	 */
	private fun loadUpgradeInfo() {
		// A null upgrade info counts as up to date. The label then joins versionName and
		// versionCode, so "1.2" and 5 give V1.2.5.
		if (Beta.getUpgradeInfo() == null) {
			//获取本地版本信息
			val packageInfo = packageManager.getPackageInfo(packageName,0)
			tv_version.text = "当前为最新版本 V${packageInfo.versionName}.${packageInfo.versionCode}${if ("http://passenger.example:8081/" == "http://192.168.0.121:8080/") "-debug" else ""}"
		} else {
			tv_version.text = "有新版本可用,点击更新"
		}
	}

	/**
	 * 设置缓存大小
	 */
	fun setCacheSize() {
		// Any exception is replaced by failure text, so the screen still opens.
		tv_cache_size.text = try { CacheUtil.getTotalCacheSize(applicationContext) } catch (e: Exception) { "获取缓存信息失败" }
	}
}
