/*
 * Hosts the passenger home screen: a map centred on the user's location, a side drawer of account
 * links, and tabs of ride-type fragments built from a server menu. Location, network and GPS
 * observers start the flow, and updateUI then subscribes to the view model's LiveData. A changing
 * start point updates the city label, menu, service phone and nearby-taxi polling. A set end point
 * switches the screen into route mode with start and end markers. Screens opened for a result feed
 * picked cities, points and passengers back into the view model, while camera moves
 * reverse-geocode a new start point unless allowChangeStart has been cleared.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.event.OfflineMessageEvent
import cn.jpush.im.android.api.model.UserInfo
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.particle.ParticleOverlay
import com.amap.api.maps.model.particle.ParticleOverlayOptionsFactory
import com.amap.api.maps.utils.overlay.MovingPointOverlay
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.baidu.trace.model.LatLng
import com.norvaria.passenger.R
import com.norvaria.passenger.livedata.GpsLiveData
import com.norvaria.passenger.livedata.NetworkLiveData
import com.norvaria.passenger.livedata.UserData
import com.norvaria.passenger.model.AroundTaxiParams
import com.norvaria.passenger.model.MenuModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.overlay.RankerOverlay
import com.norvaria.passenger.ui.widget.StrokeTextView
import com.norvaria.passenger.util.convert2Gcj02LatLng
import com.norvaria.passenger.util.convert2LatLng
import com.norvaria.passenger.util.convert2LatLonPoint
import com.norvaria.passenger.util.equal
import com.norvaria.passenger.util.appConfig
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.userId
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.newThread
import com.norvaria.passenger.util.put
import com.norvaria.passenger.util.setOnClickListenerWithAuth
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.viewmodel.MainViewModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.quabenix.imageloader.load
import com.uuch.adlibrary.AdManager
import com.uuch.adlibrary.bean.AdInfo
import com.uuch.adlibrary.transformer.ZoomOutPageTransformer
import com.yanzhenjie.permission.AndPermission
import java.util.ArrayList
import java.util.Timer
import kotlin.concurrent.timer
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.find
import org.jetbrains.anko.locationManager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MainActivity : BaseActivity<MainViewModel>(), DrawerLayout.DrawerListener {

    private var mRankerOverlay: RankerOverlay? = null
    /**
     * Caches car-icon descriptors by car tag, so a car seen again reuses its descriptor; it is
     * emptied in onDestroy.
     */
    private var mBitmapCache = BitmapCache(10)
    /**
     * Becomes true on the first connected network event and is not reset in this class, so only
     * that first event recentres the map.
     */
    private var isNetConnected = false
    var gpsDialog: DialogInterface? = null
    /**
     * Guards updateUI so its LiveData observers are registered once, even though checkGpsState
     * runs on every resume.
     */
    var hasUpdateUI = false
    /**
     * Ensures the ad query and area update run only for the first start point.
     */
    private var hasShowAd = false
    private var lastBackPressedTime = 0L
    /**
     * Created with the first start point and mutated in place afterwards, so the polling timer
     * always reads the latest coordinates and city.
     */
    private var aroundTaxiParams: AroundTaxiParams? = null
    private var startLocation: LatLng? = null
    private var aroundTaxiTimer: Timer? = null

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct.
     */
    companion object {
        const val REQUEST_CODE_CITY = 0
        const val REQUEST_CODE_START = 1
        const val REQUEST_CODE_END = 2
        const val REQUEST_CODE_PASSENGER = 3
        const val REQUEST_CODE_LOGIN = 4
    }

    private var currentCity: String? = null
    private var weatherSearch: WeatherSearch? = null

    private var myProvince: String? = null
    private var myCity: String? = null
    private var myDistrict: String? = null


    override val layoutResID = R.layout.activity_main

    private val fragments by lazy { mutableListOf<Fragment>() }

    private var currentPagePosition = 0

    /**
     * Ensures the map is centred and the ranker overlay is created only on the first usable
     * location fix.
     */
    private var isFirstLoc = true

    /**
     * Registers for messaging events, binds the map and camera callbacks, and starts the location,
     * GPS and network observers; updateUI runs later, once GPS is known to be on.
     */
    override fun initUI() {
        JMessageClient.registerEventReceiver(this)
        bindMap(R.id.map_view)
        enableCameraChangeListener({ onCameraChangeStart(it) }, { onCameraChangeFinish(it) })
        enableMyLocation {
            // A fix whose latitude and longitude are both non-zero is treated as usable; for
            // example, 0.0,0.0 is skipped and isFirstLoc stays true.
            if (it.latitude != 0.0 && it.longitude != 0.0 && isFirstLoc) {
                isFirstLoc = false
                // Ensures the camera move caused by centring on the user is reverse-geocoded into
                // the start point.
                allowChangeStart = true
                moveToMyLocation(false)
                mRankerOverlay = RankerOverlay(this, map)
                mRankerOverlay?.addToMap()
            }
        }
        // Keeps the drawer from being swiped open; it opens only through btn_menu, and the drawer
        // listener unlocks and relocks it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer_layout.addDrawerListener(this)
        GpsLiveData.getInstance(this).observe(this, GpsStatusObserver(this))
        NetworkLiveData.getInstance(this).observe(this, Observer {
            when {
                // A null network state is treated as a lost connection and only shows a toast.
                it == null -> myToast("网络连接已断开")
                it.isConnected && !isNetConnected -> {
                    isNetConnected = true
                    moveToMyLocation(false)
                }
            }
        })
        initEvent()
        checkNotificationEnabled()
    }

    /**
     * Asks for notification permission; when a rationale is needed, a dialog wrapping the request
     * executor lets the user continue or cancel.
     */
    private fun checkNotificationEnabled() {
        AndPermission.with(this)
                .notification()
                .permission()
                .rationale { _, _, executor ->
                    alert(NotificationPermissionDialog(executor))
                            .show()
                }
                .start()
    }

    fun updateUI() {
        hasUpdateUI = true
        // Wires every view-model stream to the UI; call it only once, which hasUpdateUI enforces.
        viewModel.servicePhoneData.observe(this, ServicePhoneObserver)
        viewModel.menuList.observe(this, Observer { menuList ->
            when {
                menuList != null -> {
                    // With all items hidden (isDisplay 1), the "not open" notice shows; with at
                    // least one visible item (isDisplay 0), the tab bar shows.
                    tv_un_open.visibility = if (menuList.all {
                                it.isDisplay == 1
                            }) View.VISIBLE else View.GONE

                    tab_layout.visibility = if (menuList.any {
                                it.isDisplay == 0
                            }) View.VISIBLE else View.GONE

                    // Rebuilds tabs and fragments only when the menu actually changed, so a repeat
                    // of the same city menu keeps the current tab.
                    if (!currentMenus.equal(menuList)) {
                        fragments.clear()
                        tab_layout.removeAllTabs()
                        currentMenus.clear()
                        currentMenus.addAll(menuList)

                        // Fragments and tabs are appended together in menu order, so tab position
                        // n selects fragments[n]. For example, items (1, shown) and (3, hidden)
                        // give one tab and one ZTaxiFragment. Menu numbers other than 1–4 and 7
                        // are ignored.
                        menuList.forEach {
                            when (it.menuNum) {
                                1 -> {
                                    if (it.isDisplay == 0) {
                                        fragments.add(ZTaxiFragment())
                                        tab_layout.addTab(tab_layout.newTab().setText(it.menuName))
                                    }
                                }
                                2 -> {
                                    if (it.isDisplay == 0) {
                                        fragments.add(DTaxiFragment())
                                        tab_layout.addTab(tab_layout.newTab().setText(it.menuName))
                                    }
                                }
                                3 -> {
                                    if (it.isDisplay == 0) {
                                        fragments.add(CTaxiFragment())
                                        tab_layout.addTab(tab_layout.newTab().setText(it.menuName))
                                    }
                                }
                                4 -> {
                                    if (it.isDisplay == 0) {
                                        fragments.add(JTaxiFragment())
                                        tab_layout.addTab(tab_layout.newTab().setText(it.menuName))
                                    }
                                }
                                7 -> {
                                    if (it.isDisplay == 0) {
                                        fragments.add(ScenicLineFragment())
                                        tab_layout.addTab(tab_layout.newTab().setText(it.menuName))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

        viewModel.updateAreaResult.observe(this, Observer {
            when {
                // A result of 0 counts as a successful area update and triggers the coupon query
                // for the stored area; anything else, including null, is only logged.
                it != null && it == 0 -> {
                    isShowPocket()
                    println("MainActivity.initUI :::  更新区域成功 : ")
                }
                else -> println("MainActivity.initUI :::  更新区域失败")
            }
        })

        // Runs for each new start point: it updates the taxi query parameters, the start location,
        // the city label and the service phone, and refetches the menu only on a city change.
        viewModel.startPoi.observe(this, Observer {
            startPoiInfo = it
            val startLatLng = it.point.convert2LatLng()
            if (aroundTaxiParams == null) {
                aroundTaxiParams = AroundTaxiParams(startLatLng.latitude, startLatLng.longitude, it.city)
                // Polling begins only here, so it starts with the first start point and the
                // parameters are non-null before the timer reads them.
                startGetAroundCar()
            } else {
                aroundTaxiParams!!.let { params ->
                    params.latitude = startLatLng.latitude
                    params.longitude = startLatLng.longitude
                    params.city = it.city
                }
            }
            if (startLocation == null) {
                startLocation = LatLng(startLatLng.latitude, startLatLng.longitude)
            } else {
                // The existing LatLng is updated in place rather than replaced.
                startLocation?.let { location ->
                    location.latitude = startLatLng.latitude
                    location.longitude = startLatLng.longitude
                }

            }
            tv_city.text = it.city
            viewModel.queryServiceTel(it.city)
            if (currentCity != it.city) {
                currentCity = it.city
                viewModel.getMenu(it.city)
            }
            if (!hasShowAd) {
                hasShowAd = true
                myProvince = it.province
                myCity = it.city
                myDistrict = it.district
                // Province, city and district are stored here because later coupon and area calls
                // reuse them.
                isShowAd(myCity!!, myDistrict!!)
                viewModel.updateMyArea(myProvince, myCity, myDistrict)
            }
        })
        // A null end point returns to ride-type selection; a non-null one hides the ranker
        // overlay, draws the route markers and hides the tabs.
        viewModel.endPoi.observe(this, Observer {
            endPoiInfo = it
            if (endPoiInfo == null) {
                selectUseCarOptions()
                tab_layout.visibility = View.VISIBLE
            } else {
                mRankerOverlay?.hiddenAll()
                enterUserCarOptions()
                tab_layout.visibility = View.GONE
            }
        })

        viewModel.userInfo.observe(this, Observer {
            // Copies the name onto the messaging account's nickname, when a messaging user is
            // present, so chat shows the same name.
            JMessageClient.getMyInfo()?.let { userInfo ->
                userInfo.nickname = it?.name
                JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, NoOpBasicCallback())
            }

            tv_name.text = it?.name
            // Falls back to a fixed default image URL when the user has no avatar.
            iv_avatar.load(it?.headImgUrl ?: "http://oss.example/mrtx.png", true)
        })

        viewModel.unfinishedOrderData.observe(this, NewOrderObserver(this))
        viewModel.couponStateData.observe(this, PocketObserver(this))
        viewModel.getCouponResult.observe(this, StatusObserver(this))
    }

    private fun initEvent() {
        // Only selection matters: the tab position indexes fragments, which updateUI fills in the
        // same order as the tabs.
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {}

            override fun onTabUnselected(p0: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                showFragment(tab.position)
            }
        })

        iv_avatar.setOnClickListenerWithDelay {
            startActivity<UserEditorActivity>()
            drawer_layout.closeDrawer(GravityCompat.START)
        }

        tv_name.setOnClickListenerWithDelay {
            startActivity<UserEditorActivity>()
            drawer_layout.closeDrawer(GravityCompat.START)
        }

        // Clearing the end point and passenger makes the endPoi observer return the screen to
        // ride-type selection.
        btn_up.setOnClickListenerWithDelay {
            viewModel.changeEndPoi(null)
            viewModel.changePassenger(null)
        }

        // The menu and message buttons use the auth click variant; the other entries use the
        // delayed variant.
        btn_menu.setOnClickListenerWithAuth {
            if (!drawer_layout.isDrawerOpen(GravityCompat.START)) {
                drawer_layout.openDrawer(GravityCompat.START)
            }
        }

        tv_city.setOnClickListenerWithDelay {
            startActivityForResult<CityListActivity>(REQUEST_CODE_CITY)
            overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)

        }

        btn_message.setOnClickListenerWithAuth {
            startActivity<MessageActivity>()
        }

        tv_wallet.setOnClickListenerWithDelay {
            startActivity<WalletActivity>()
        }

        tv_order.setOnClickListenerWithDelay {
            startActivity<OrderActivity>()
        }

        tv_service.setOnClickListenerWithDelay {
            startActivity<BrowserActivity>("url" to "http://app.example:8081/help/helpCenter.html", "title" to "帮助中心")
        }

        tv_feedback.setOnClickListenerWithDelay {
            startActivity<BrowserActivity>("url" to "http://app.example:8081/help/feedbackAdvice.html", "title" to "意见反馈")
        }

        tv_auth.setOnClickListenerWithDelay {
            startActivity<AuthActivity>()
        }

        tv_invite.setOnClickListenerWithDelay {
            // The invite page receives the stored user id as its id query parameter.
            startActivity<BrowserActivity>("url" to "https://app.example:8081/tongchengdache/index_a.html?id=${sharedPreferences.userId}", "title" to "推荐好友")
        }

        tv_setting.setOnClickListenerWithDelay {
            startActivity<SettingsActivity>()
        }
    }

    /**
     * Builds one ad page per returned ad from its image and link. It stores the pop entry as JSON
     * under splash_ad in the app config, then shows the ad dialog, even when the list is empty.
     */
    private fun isShowAd(city: String, district: String) {
        viewModel.getAds(city, district).observe(this, Observer { adModel ->
            val list = arrayListOf<AdInfo>()
            adModel?.ads?.forEach {
                val ad = AdInfo()
                ad.setActivityImg(it.image)
                ad.setUrl(it.url)
                list.add(ad)
            }
            appConfig.put("splash_ad" to Gson().toJson(adModel?.pop))
            showAdDialog(list)
        })
    }

    /**
     * Shows the new-message dot when the messaging client reports any unread message; visibility
     * is changed only when it differs from the current state.
     */
    private fun checkUnreadMsg() {
        if (JMessageClient.getAllUnReadMsgCount() > 0) {
            if (iv_new_message.visibility == View.GONE) {
                iv_new_message.visibility = View.VISIBLE
            }
        } else {
            if (iv_new_message.visibility == View.VISIBLE) {
                iv_new_message.visibility = View.GONE
            }
        }
    }

    /**
     * Creates the weather search and its listener once; later calls only swap the query and start
     * another asynchronous live-weather search.
     */
    private fun updateWeather(city: String) {
        val query = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        if (weatherSearch == null) {
            weatherSearch = WeatherSearch(this)
            weatherSearch!!.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
                override fun onWeatherForecastSearched(result: LocalWeatherForecastResult?, error: Int) {
                }

                override fun onWeatherLiveSearched(liveResult: LocalWeatherLiveResult?, error: Int) {
                    if (error == 1000 && liveResult?.liveResult != null) {

                        // Only runs when the error code is 1000 and a live result is present. The
                        // weather text picks one of four particle sets, and each set is created
                        // once, added to the map and cached in particleMaps under its key.
                        val weather = liveResult.liveResult.weather

                        // particle types: 0 sunny, 1 rain, 2 snowy, 3 haze
                        val list = if (weather.contains("雨")) {
                            if (particleMaps["rain"] != null) {
                                particleMaps["rain"]
                            } else {
                                val weatherOverlays = arrayListOf<ParticleOverlay>()
                                val particleOverlayOptionsList = ParticleOverlayOptionsFactory.defaultOptions(1)
                                for (particleOverlayOptions in particleOverlayOptionsList) {
                                    // 加载粒子图层
                                    val particleOverlay = map?.addParticleOverlay(particleOverlayOptions)
                                    weatherOverlays.add(particleOverlay!!)
                                }
                                particleMaps["rain"] = weatherOverlays
                                weatherOverlays
                            }
                        } else if (weather.contains("雪")) {
                            if (particleMaps["snowy"] != null) {
                                particleMaps["snowy"]
                            } else {
                                val weatherOverlays = arrayListOf<ParticleOverlay>()
                                val particleOverlayOptionsList = ParticleOverlayOptionsFactory.defaultOptions(2)
                                for (particleOverlayOptions in particleOverlayOptionsList) {
                                    // 加载粒子图层
                                    val particleOverlay = map?.addParticleOverlay(particleOverlayOptions)
                                    weatherOverlays.add(particleOverlay!!)
                                }
                                particleMaps["snowy"] = weatherOverlays
                                weatherOverlays
                            }
                        } else if (weather.contains("霾")) {
                            if (particleMaps["haze"] != null) {
                                particleMaps["haze"]
                            } else {
                                val weatherOverlays = arrayListOf<ParticleOverlay>()
                                val particleOverlayOptionsList = ParticleOverlayOptionsFactory.defaultOptions(3)
                                for (particleOverlayOptions in particleOverlayOptionsList) {
                                    // 加载粒子图层
                                    val particleOverlay = map?.addParticleOverlay(particleOverlayOptions)
                                    weatherOverlays.add(particleOverlay!!)
                                }
                                particleMaps["haze"] = weatherOverlays
                                weatherOverlays
                            }
                        } else {
                            if (particleMaps["sunny"] != null) {
                                particleMaps["sunny"]
                            } else {
                                val weatherOverlays = arrayListOf<ParticleOverlay>()
                                val particleOverlayOptionsList = ParticleOverlayOptionsFactory.defaultOptions(0)
                                for (particleOverlayOptions in particleOverlayOptionsList) {
                                    // 加载粒子图层
                                    val particleOverlay = map?.addParticleOverlay(particleOverlayOptions)
                                    weatherOverlays.add(particleOverlay!!)
                                }
                                particleMaps["sunny"] = weatherOverlays
                                weatherOverlays
                            }
                        }
                        // The previous set stays on the map but is hidden; the chosen set is then
                        // made visible and becomes the current list, so switching back to a cached
                        // kind adds no new overlays.
                        if (curParticleOverlayList.isNotEmpty()) {
                            curParticleOverlayList.forEach {
                                it.setVisible(false)
                            }
                            curParticleOverlayList.clear()
                        }
                        curParticleOverlayList.addAll(list!!)
                        curParticleOverlayList.forEach {
                            it.setVisible(true)
                        }
                    }
                }
            })
        }
        weatherSearch!!.query = query
        weatherSearch!!.searchWeatherAsyn()
    }

    /**
     * Opens the system location settings in a new task so the user can switch GPS on.
     */
    fun openGPSSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Asks for available coupons in the area saved from the first start point; the result arrives
     * through couponStateData.
     */
    private fun isShowPocket() = viewModel.queryAvailableCoupon(myProvince, myCity, myDistrict)

    /**
     * Shows the ads in a closeable paged dialog over the screen; clicks on images and on the close
     * button go to the two listeners.
     */
    private fun showAdDialog(list: List<AdInfo>) {
        val adDialog = AdManager(this, list)
        adDialog.setOverScreen(true)
                .setPageTransformer(ZoomOutPageTransformer())
                .setPadding(20)
                .setWidthPerHeight(0.75f)
                .setBackViewColor(Color.parseColor("#AA333333"))
                .setAnimBackViewTransparent(false)
                .setDialogCloseable(true)
                .setBounciness(2.0)
                .setSpeed(1.0)
                .setOnImageClickListener(AdImageClickListener)
                .setOnCloseClickListener(AdDismissClickListener(adDialog))
                .showAdDialog(-11)
    }

    /**
     * Home mode: shows the menu and city controls, hides the back button and title, and removes
     * both route markers.
     */
    private fun selectUseCarOptions() {
        btn_menu.visibility = View.VISIBLE
        tv_city.visibility = View.VISIBLE
        btn_up.visibility = View.GONE
        tv_title.visibility = View.GONE
        startMarker?.let {
            it.remove()
            startMarker = null
        }
        endMarker?.let {
            it.remove()
            endMarker = null
        }
    }

    /**
     * Route mode: swaps the toolbar controls and draws non-clickable start and end markers, each
     * built from the point_marker layout with its title and flag and anchored at its centre.
     */
    private fun enterUserCarOptions() {
        btn_menu.visibility = View.GONE
        tv_city.visibility = View.GONE
        btn_up.visibility = View.VISIBLE
        tv_title.visibility = View.VISIBLE
        val startLatLng = startPoiInfo?.point?.let {
            it.convert2LatLng()
        }

        val endLatLng = endPoiInfo?.point?.let {
            it.convert2LatLng()
        }

        //добавить конечную начальную точку
        startMarker?.remove()
        // Old markers are removed before new ones are added, so changing the end point does not
        // leave stale markers.
        endMarker?.remove()

        val view = layoutInflater.inflate(R.layout.point_marker, null)
        view.find<StrokeTextView>(R.id.tv_name).text = startPoiInfo?.title
        view.find<ImageView>(R.id.iv_flag).setImageResource(R.drawable.ic_start_point)

        startMarker = map?.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).position(startLatLng).infoWindowEnable(false).anchor(0.5f, 0.5f))
        startMarker!!.isClickable = false

        val endView = layoutInflater.inflate(R.layout.point_marker, null)
        endView.find<StrokeTextView>(R.id.tv_name).text = endPoiInfo?.title
        endView.find<ImageView>(R.id.iv_flag).setImageResource(R.drawable.ic_end_point)

        endMarker = map?.addMarker(MarkerOptions().infoWindowEnable(false).icon(BitmapDescriptorFactory.fromView(endView)).position(endLatLng).anchor(0.5f, 0.5f))
        endMarker!!.isClickable = false
    }

    /**
     * Forwards to the public onCameraChangeStart callback; the camera position is not used.
     */
    private fun onCameraChangeStart(position: CameraPosition?) {
        onCameraChangeStart.invoke()
    }

    /**
     * After a user camera move, it notifies the ranker overlay and reverse-geocodes the new centre
     * into the start point. When allowChangeStart is false, because the move was programmatic,
     * that step is skipped once and the flag is reset to true.
     */
    private fun onCameraChangeFinish(position: CameraPosition?) {
        if (allowChangeStart) {
            mRankerOverlay?.onCameraChangeFinish(position!!)
            position?.let {
                viewModel.queryInfoOfPosition(it.target.convert2LatLonPoint()).observe(this, Observer { info ->
                    info?.let { viewModel.changeStartPoi(it) }
                })
            }
        } else allowChangeStart = true
        // The public callback runs after every camera move, whether or not the start point was
        // updated.
        onCameraChangeFinish.invoke()

    }

    /**
     * Shows the fragment for a tab by replacing whatever is in fl_cover, and records the position.
     */
    private fun showFragment(pos: Int) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_cover, fragments[pos])
                .commit()
        currentPagePosition = pos
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    /**
     * Relocks the drawer once it closes, so it cannot be swiped open again.
     */
    override fun onDrawerClosed(drawerView: View) {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Unlocks the drawer while it is open so the user can swipe it closed.
     */
    override fun onDrawerOpened(drawerView: View) {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * In route mode, back clears the destination and passenger instead of leaving; on the home
     * screen the task moves to the background, so the activity is not finished.
     */
    override fun onBackPressed() {
        if (endPoiInfo != null) {
            viewModel.changeEndPoi(null)
            viewModel.changePassenger(null)
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * For each car with a location, the car's carLoc is split on dashes and each piece is
     * converted to a map point; for example, a value with three dash-separated pieces becomes a
     * three-point path for that car. Cars with no location, or a blank first piece, are skipped.
     */
    private fun startGetAroundCar() {
        viewModel.aroundTaxiData.observe(this, Observer { list ->
            list?.takeIf {
                it.isNotEmpty()
            }?.forEach {
                val latlneStr = it.carLoc?.split("-")
                if (latlneStr == null || latlneStr[0].isBlank()) return@forEach
                val latlngArray = latlneStr.map { it ->
                    val latlng = it.convert2Gcj02LatLng()
                    com.amap.api.maps.model.LatLng(latlng.latitude, latlng.longitude)
                }
                startSmoothMove(it.ownerId!!, it.carLastDirection?.toFloat(), latlngArray.toMutableList())
            }
        })
        // poll the nearby taxis every 10 seconds, until the activity is destroyed
        aroundTaxiTimer = timer(period = 10000) {
            // The query runs on the timer's thread and reads aroundTaxiParams, which the startPoi
            // observer keeps current.
            viewModel.queryAroundTaxi(aroundTaxiParams!!.latitude, aroundTaxiParams!!.longitude, aroundTaxiParams!!.city)
        }

    }

    /**
     * Holds one moving overlay per car owner id, so later updates animate the same marker; all of
     * them are removed and destroyed in onDestroy.
     */
    private val carMap = mutableMapOf<String, MovingPointOverlay>()

    /**
     * A known car gets its new path animated by SmoothMoveAction on its existing overlay. An
     * unseen car first gets a marker with the car icon at z-index 3, and the new overlay is stored
     * before SmoothMoveWithMarkerAction runs with the direction.
     */
    private fun startSmoothMove(carTag: String, direction: Float?, points: MutableList<com.amap.api.maps.model.LatLng>) {
        if (carMap.containsKey(carTag)) {
            val movePointOverlay = carMap[carTag]
            newThread(SmoothMoveAction(this, points, movePointOverlay))
        } else {
            var bitmapDescriptor = mBitmapCache.get(carTag)
            if (bitmapDescriptor == null) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_car)
                mBitmapCache.put(carTag, bitmapDescriptor)
            }
            val smoothMarker = map!!.addMarker(MarkerOptions().apply {
                icon(bitmapDescriptor).infoWindowEnable(false)
                anchor(0.5f, 0.5f)
                zIndex(3f)
                infoWindowEnable(false)
                draggable(false)
            })
            smoothMarker.isClickable = false
            val movePointOverlay = MovingPointOverlay(findViewById<MapView>(R.id.map_view).map, smoothMarker)
            carMap[carTag] = movePointOverlay

            newThread(SmoothMoveWithMarkerAction(this, points, movePointOverlay, smoothMarker, direction))
        }
    }

    /**
     * Handles only RESULT_OK results; cancelled pickers leave the state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The extra is a "lat,lng" string; for example, "30.5,114.3" gives latitude 30.5
                // and longitude 114.3. The camera moves there with allowChangeStart cleared, so
                // the move itself does not trigger a second reverse-geocode.
                REQUEST_CODE_CITY -> {
                    val latLng = data!!.getStringExtra("city_center_point")
                    val list = latLng.split(",")
                    val lat = list[0].toDouble()
                    val lng = list[1].toDouble()
                    val llPoint = LatLonPoint(lat, lng)
                    allowChangeStart = false
                    moveToLatLng(llPoint.convert2LatLng())
                    viewModel.queryInfoOfPosition(llPoint).observe(this, Observer {
                        it?.let { viewModel.changeStartPoi(it) }
                    })
                }
                // The picked point is reverse-geocoded for its city and area, but the picked title
                // and address replace the geocoded ones.
                REQUEST_CODE_START -> {
                    val poiInfo = data?.getParcelableExtra<PoiInfo?>("start_poi_info")

                    val llPoint = poiInfo!!.point.convert2LatLonPoint()
                    allowChangeStart = false
                    moveToLatLng(llPoint.convert2LatLng())
                    viewModel.queryInfoOfPosition(llPoint).observe(this, Observer {
                        it?.let {
                            it.title = poiInfo.title
                            it.address = poiInfo.address
                            viewModel.changeStartPoi(it)
                        }
                    })
                }
                // The picked place becomes the end point with its title and snippet as title and
                // address, and the passenger is cleared, which switches the screen to route mode.
                REQUEST_CODE_END -> {
                    val poiItem: PoiItem = data?.getParcelableExtra("end_poi_info")!!
                    val llPoint = poiItem.latLonPoint
                    viewModel.queryInfoOfPosition(llPoint).observe(this, Observer {
                        it?.let {
                            it.title = poiItem.title
                            it.address = poiItem.snippet
                            viewModel.changeEndPoi(it)
                            viewModel.changePassenger(null)
                        }

                    })
                }
                REQUEST_CODE_PASSENGER -> {
                    val passengerInfo = data!!.getStringArrayExtra("passenger_info")
                    viewModel.changePassenger(passengerInfo)
                }

                // After login, it reloads the user profile and resends the stored area, which then
                // triggers the coupon query on success.
                REQUEST_CODE_LOGIN -> {
                    (viewModel.userInfo as UserData).getInfo()
                    viewModel.updateMyArea(myProvince, myCity, myDistrict)
                }
            }
        }
    }

    /**
     * Called by the messaging client while this activity is registered, from initUI until
     * onDestroy; any message event rechecks the unread indicator.
     */
    fun onEventMainThread(event: MessageEvent) {
        checkUnreadMsg()
    }

    fun onEventMainThread(event: OfflineMessageEvent) {
        checkUnreadMsg()
    }

    /**
     * Rechecks unread messages and GPS on every resume, so returning from the GPS settings screen
     * with GPS on can start updateUI.
     */
    override fun onResume() {
        super.onResume()
        checkUnreadMsg()
        checkGpsState()
    }

    private fun checkGpsState() {
        if (!hasUpdateUI && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) updateUI()
    }

    /**
     * Stops event delivery and the polling timer, then tears down every car overlay and the icon
     * cache before the activity is destroyed.
     */
    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        aroundTaxiTimer?.cancel()
        if (carMap.isNotEmpty()) {
            carMap.forEach {
                it.value.removeMarker()
                it.value.destroy()
            }
        }
        mBitmapCache.evictAll()
        super.onDestroy()
        mRankerOverlay?.onDestroy()

    }

    /**
     * Particle overlays cached per weather key, plus the set currently shown.
     */
    private val particleMaps = hashMapOf<String, ArrayList<ParticleOverlay>>()
    private val curParticleOverlayList = arrayListOf<ParticleOverlay>()
    private var currentMenus = mutableListOf<MenuModel>()
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Cleared before programmatic camera moves so onCameraChangeFinish skips one start-point
     * update.
     */
    var allowChangeStart = true
    var startPoiInfo: PoiInfo? = null
    var endPoiInfo: PoiInfo? = null
    /**
     * Hooks invoked on every camera start and finish; they do nothing until another component
     * assigns them.
     */
    var onCameraChangeStart: () -> Unit = {}
    var onCameraChangeFinish: () -> Unit = {}
}
