/*
 * Drives the ride-request screen by observing LiveData from the activity-scoped MainViewModel and
 * the fragment-scoped CreateOrderViewModel. It switches the bottom panel between a
 * destination-picking state and a calling state, depending on whether an end POI is set. Setting
 * an end POI starts a price estimate, whose result fills the price label and the car-type radio
 * group. Pressing call then sends both POIs, booking time, proxy passenger and carType to
 * createOrder. Any order result clears the end POI and passenger, which returns the screen to its
 * first state, and a camera-gated QR scan offers a second route to createOrder.
 */
package com.norvaria.passenger.ui

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderGeneratedModel
import com.norvaria.passenger.ui.widget.DatePickerDialog
import com.norvaria.passenger.ui.widget.StateSwitchButton
import com.norvaria.passenger.util.Base64
import com.norvaria.passenger.util.convert2LatLng
import com.norvaria.passenger.util.getNetTime
import com.norvaria.passenger.util.phone
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.util.toBD09
import com.norvaria.passenger.viewmodel.CreateOrderViewModel
import com.norvaria.passenger.viewmodel.MainViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.uuzuche.lib_zxing.activity.CaptureActivity
import kotlin.math.abs
import org.jetbrains.anko.alert
import org.jetbrains.anko.append
import org.jetbrains.anko.internals.AnkoInternals
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * Request code for the QR scan started from this fragment; onActivityResult acts only on results
 * carrying this value.
 */
const val REQUEST_CODE_QR = 1001

@RuntimePermissions
class ZTaxiFragment : Fragment() {
    /**
     * Works only while hosted by MainActivity; on any other host the first access throws
     * ClassCastException.
     */
    private val mainActivity by lazy { activity as MainActivity }
    /**
     * Obtained from the activity, so its LiveData is shared with anything else that asks the same
     * activity for MainViewModel.
     */
    internal lateinit var viewModel: MainViewModel

    /**
     * Obtained from this fragment, so only this fragment sees orderData results.
     */
    private lateinit var orderViewModel: CreateOrderViewModel

    /**
     * Stored from the selected tab when the destination picker opens; the QR path reads this
     * stored value rather than the live tab.
     */
    private var isBooking: Boolean = false

    /**
     * 0 or 1, set by the car-type radio group and passed to createOrder; matches carModel "0" and
     * "1" in the price list.
     */
    private var carType = 0

    /**
     * Lottie pin at the map centre; its progress range is split at 0.04 between the camera-moving
     * and camera-settled animations.
     */
    internal lateinit var centerMark: LottieAnimationView

    /**
     * Set by the date picker as ISO date plus HH:mm:ss; while null, the booking tab cannot open
     * the destination picker.
     */
    internal var reservationTime: String? = null

    /**
     * Filled from passenger LiveData, cleared when the end POI is reset, and passed to
     * createOrder; stays null when no passenger is chosen.
     */
    internal var proxyName: String? = null

    internal var proxyPhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is present by onCreate, so the non-null assertion holds here.
        viewModel = ViewModelProviders.of(activity!!)[MainViewModel::class.java]

        orderViewModel = ViewModelProviders.of(this)[CreateOrderViewModel::class.java]
    }

    /**
     * Caches centerMark at inflation so the camera callbacks assigned later in initView can use
     * it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.fragment_ztaxi, container, false)
            .apply { centerMark = findViewById(R.id.center_mark) }

    /**
     * initView looks every view up through requireView(), which works only after onCreateView has
     * returned, hence the call here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Registers all LiveData observers, map callbacks and click handlers; each handler looks its
     * views up by id at the moment it runs.
     */
    private fun initView() {
        // Each price result ends the loading state. A null or empty list resets the end POI and
        // passenger, which sends the screen back to destination selection through the endPoi
        // observer.
        viewModel.priceData.observe(this, Observer {
            showProgress(false)
            if (it.isNullOrEmpty()) {
                myToast("网络错误，请重试")
                viewModel.changeEndPoi(null)
                viewModel.changePassenger(null)
                return@Observer
            }
            // Shown price is wyPrice minus couponFee, floored at 0, with a missing couponFee
            // counted as 0. For example, wyPrice 23.5 and couponFee 30 gives 0.00, and a missing
            // wyPrice also gives 0.00.
            val price = maxOf(0f, it[0].wyPrice?.let { wyPrice -> wyPrice - (it[0].couponFee ?: 0f) } ?: 0f)
            requireView().findViewById<TextView>(R.id.tv_price).apply {
                text = SpannableStringBuilder().apply {
                    append("约 ")
                    // The amount is drawn at 18dp, dark and underlined; totalFee follows in grey
                    // with a strikethrough.
                    append(String.format("%.2f", price),
                        AbsoluteSizeSpan(18, true),
                        ForegroundColorSpan(Color.parseColor("#4b4b4b")),
                        UnderlineSpan())
                    append(" 元  ")
                    append("￥${it[0].totalFee!!}",
                        StrikethroughSpan(), ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                    append("\n（平台优惠约: ${it[0].reductionFee}元，优惠券抵扣约: ${it[0].couponFee}元）",
                        ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                }
                // Tapping the price opens BrowserActivity with the start POI's city and district
                // in the query.
                setOnClickListener {
                    AnkoInternals.internalStartActivity(requireActivity(), BrowserActivity::class.java,
                        arrayOf("url" to "http://host.example:8081/help/pricedetail.html"
                            + "?from_city=${mainActivity.startPoiInfo!!.city}"
                            + "&from_district=${mainActivity.startPoiInfo!!
                                    .district}"
                            + "&from_book_type=2"))
                }
            }
            // Re-registered on each price result so it captures the newest list. A choice takes
            // the first entry with the matching carModel and redraws the label with the same
            // formula as above.
            requireView().findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { _, checkedId ->
                val choose = when (checkedId) {
                    // Checked button is shown opaque at full size, and the other is shrunk to 0.8
                    // and half transparent.
                    R.id.rb_zc_goddess -> {
                        carType =1
                        requireView().findViewById<RadioButton>(R.id.rb_zc_goddess).apply {
                            alpha = 1f
                            scaleX = 1f
                            scaleY = 1f
                        }
                        requireView().findViewById<RadioButton>(R.id.rb_zc_normal).apply {
                            alpha = 0.5f
                            scaleX = 0.8f
                            scaleY = 0.8f
                        }
                        // Null when no entry has carModel "1"; the label then shows 0.00 and null
                        // fields.
                        it.firstOrNull { it.carModel == "1" }
                    }
                    R.id.rb_zc_normal -> {
                        carType = 0
                        requireView().findViewById<RadioButton>(R.id.rb_zc_normal).apply {
                            alpha = 1f
                            scaleX = 1f
                            scaleY = 1f
                        }
                        requireView().findViewById<RadioButton>(R.id.rb_zc_goddess).apply {
                            alpha = 0.5f
                            scaleX = 0.8f
                            scaleY = 0.8f
                        }
                        it.firstOrNull { it.carModel == "0" }
                    }
                    else -> null
                }
                requireView().findViewById<TextView>(R.id.tv_price).text = SpannableStringBuilder().apply {
                        append("约 ")
                        append(String.format("%.2f", maxOf(0f, choose?.wyPrice?.let { w -> w - (choose.couponFee ?: 0f) } ?: 0f)),
                            AbsoluteSizeSpan(18, true),
                            ForegroundColorSpan(Color.parseColor("#4b4b4b")),
                            UnderlineSpan())
                        append(" 元  ")
                        append("\uFFE5${choose?.totalFee}",
                            StrikethroughSpan(), ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                        append("\n（平台优惠约: ${choose?.reductionFee}元，优惠券抵扣约: ${it[0].couponFee}元）",
                            ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                    }
            }
            // Checking normal fires the listener just set, so carType becomes 0 and the label is
            // redrawn from the carModel "0" entry. If normal is already checked, RadioGroup does
            // not fire again and the first render stays.
            requireView().findViewById<RadioGroup>(R.id.rg_type).check(R.id.rb_zc_normal)
        })

        // A null start POI leaves the from field empty.
        viewModel.startPoi.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tv_from_where)?.text = it?.title
        })

        viewModel.endPoi.observe(this, Observer {
            // Null end POI means destination selection. The set panel and tabs return, the map
            // recentres on the start, the start may change again, the proxy is cleared and map
            // gestures come back.
            if (it == null) {
                // Animates the visibility changes made after it in the same frame.
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                requireView().findViewById<LinearLayout>(R.id.container_set).isVisible = true
                requireView().findViewById<TabLayout>(R.id.slide_tab).isVisible = true
                requireView().findViewById<LinearLayout>(R.id.container_call).isVisible = false
                centerMark.isVisible = true
                requireView().findViewById<LinearLayout>(R.id.info_window).isVisible = true
                val startLatLng = mainActivity.startPoiInfo!!.point.convert2LatLng()
                mainActivity.allowChangeStart = true
                mainActivity.moveToLatLng(startLatLng)
                // Rebinds the location button to plain recentring, replacing the bounds-fitting
                // listener set in the other branch.
                requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
                    mainActivity.allowChangeStart = true
                    mainActivity.moveToMyLocation()
                }
                proxyName = null
                proxyPhone = null
                mainActivity.setMapGesturesEnabled(true)
            } else {
                // Re-enabled because the call button's click handler disables it before ordering.
                requireView().findViewById<StateSwitchButton>(R.id.btn_call).isEnabled = true
                requireView().findViewById<LinearLayout>(R.id.container_set).isVisible = false
                requireView().findViewById<TabLayout>(R.id.slide_tab).isVisible = false
                requireView().findViewById<LinearLayout>(R.id.container_call).isVisible = true
                centerMark.isVisible = false
                requireView().findViewById<LinearLayout>(R.id.info_window).isVisible = false
                val startLatLng = mainActivity.startPoiInfo!!.point.convert2LatLng()
                val endLatLng = it.point.convert2LatLng()
                // post waits for layout so measuredHeight is valid. Height is the bottom margin
                // plus the panel height, e.g. 16 px plus 400 px gives 416, and it is passed to
                // moveToLatLngBounds with both points.
                requireView().findViewById<FrameLayout>(R.id.bottom_view).post {
                    val height =  (requireView().findViewById<FrameLayout>(R.id.bottom_view)
                        .layoutParams as ConstraintLayout.LayoutParams).bottomMargin +
                            requireView().findViewById<FrameLayout>(R.id.bottom_view)
                        .measuredHeight
                    mainActivity.allowChangeStart = false
                    mainActivity.moveToLatLngBounds(arrayOf(startLatLng, endLatLng), height)
                    // While a route is shown, the location button refits both points instead of
                    // jumping to the user's position.
                    requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
                        mainActivity.allowChangeStart = false
                        mainActivity.moveToLatLngBounds(arrayOf(startLatLng, endLatLng), height)
                    }
                }
                // Spinner shows until the priceData observer hides it.
                showProgress(true)
                // Both points are converted with toBD09 before estimating; city and district come
                // from the start POI.
                viewModel.estimatePrice(mainActivity.startPoiInfo!!.point.toBD09(),
                    it.point.toBD09(),
                    mainActivity.startPoiInfo!!.city,
                    mainActivity.startPoiInfo!!.district,
                    2)
                mainActivity.setMapGesturesEnabled(false)
            }
        })

        // Resets the end POI and passenger before looking at the result, so the screen returns to
        // selection whatever the outcome.
        orderViewModel.orderData.observe(this, Observer {
            viewModel.changeEndPoi(null)
            viewModel.changePassenger(null)
            // The result is either an OrderGeneratedModel or a string code; each listed code maps
            // to a toast or dialog, and anything unmatched, null included, gets a generic
            // network-error toast.
            when (it) {
                // The host activity is taken now, as the user may switch tabs within the delay.
                is OrderGeneratedModel -> requireActivity().let { host -> (Handler()).postDelayed({
                            // Opens TripActivity one second later with the new order's id.
                            AnkoInternals.internalStartActivity(host, TripActivity::class.java,
                                arrayOf("order_id" to it.id))
                }, 1000L) }
                "07" -> myToast("系统错误，请稍候重试")
                "06" -> myToast("该司机已有订单，无法为您指派")
                "05" -> myToast("仅支持15分钟以后的预约")
                "04" -> {
                    // Positive button opens RechargeActivity; negative only dismisses.
                    requireActivity().alert("账户余额不够支付本次行程，\n请前往充值后再进行叫车。", null) {
                        positiveButton("去充值") {
                            AnkoInternals.internalStartActivity(requireActivity(), RechargeActivity::class.java,
                                emptyArray<Pair<String, Any?>>())
                        }
                        negativeButton("取消充值") {}
                    }.show()
                }
                "01" -> {
                    // Positive button opens OrderActivity; negative only dismisses.
                    requireActivity().alert("您有进行中的行程，\n请完成后再进行叫车。", null) {
                        positiveButton("查看订单") {
                            AnkoInternals.internalStartActivity(requireActivity(), OrderActivity::class.java,
                                emptyArray<Pair<String, Any?>>())
                        }
                        negativeButton("取消") {}
                    }.show()
                }
                else -> myToast("网络错误")
            }
        })

        // Element 0 goes to proxyName and element 1 to proxyPhone. The label shows element 0, or
        // element 1 when element 0 is blank, and a null list restores the placeholder.
        viewModel.passenger.observe(this, Observer {
            if (it != null) {
                proxyName = it[0]
                proxyPhone = it[1]
                requireView().findViewById<TextView>(R.id.tv_passenger)
                    .text = if (it[0].isBlank()) it[1] else it[0]
            } else requireView().findViewById<TextView>(R.id.tv_passenger).text = "选乘车人"
        })

        // Initial location-button behaviour; the endPoi observer replaces this listener on every
        // change.
        requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
            mainActivity.allowChangeStart = true
            mainActivity.moveToMyLocation()
        }

        // While the camera moves, the from label shows a placeholder and the pin plays the first
        // 4% of its animation.
        mainActivity.onCameraChangeStart = {
            requireView().findViewById<TextView>(R.id.tv_from_where).text = "正在获取位置"
            centerMark.setMinAndMaxProgress(0f, 0.04f)
            centerMark.playAnimation()
        }

        // When the camera settles, the pin plays the remaining range from 0.04 to 1.
        mainActivity.onCameraChangeFinish = {
            centerMark.setMinAndMaxProgress(0.04f, 1f)
            centerMark.playAnimation()
        }

        // Only a change in the panel's top edge resets the map centre, passing the new top.
        requireView().findViewById<FrameLayout>(R.id.bottom_view)
            .addOnLayoutChangeListener { _, _, top, _, _, _, oTop, _, _ ->
                if (oTop != top) {
                    mainActivity.resetMapCenter(top)
                }
        }

        // Launched through the activity with the current start POI, so the result arrives at
        // MainActivity under REQUEST_CODE_START.
        requireView().findViewById<TextView>(R.id.tv_from_where).setOnClickListenerWithDelay {
            val intent = Intent(activity, SelectAddActivity::class.java).apply {
                putExtra("request_type", SelectAddActivity.TYPE_SELECT_START)
                putExtra("start_poi_info", mainActivity.startPoiInfo)
            }
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_START)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        // On the booking tab (position 1) the picker stays closed until a time is chosen; the tab
        // state is stored in the isBooking field.
        requireView().findViewById<TextView>(R.id.tv_to_where).setOnClickListenerWithDelay {
            isBooking = requireView().findViewById<TabLayout>(R.id.slide_tab)
                .selectedTabPosition == 1
            if (isBooking && reservationTime == null) {
                myToast("请选择预约时间")
                return@setOnClickListenerWithDelay
            }
            val intent = Intent(activity, SelectAddActivity::class.java).apply {
                putExtra("request_type", SelectAddActivity.TYPE_SELECT_END)
                putExtra("start_poi_info", mainActivity.startPoiInfo)
            }
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_END)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        requireView().findViewById<FloatingActionButton>(R.id.btn_police).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), SecurityCenterActivity::class.java,
                emptyArray<Pair<String, Any?>>())
        }

        // 0 hides the time button and 1 shows it; the visibility checks skip the transition when
        // nothing would change.
        viewModel.useCarTimeType.observe(this, Observer {
            if (it == 0 && requireView().findViewById<FrameLayout>(R.id.btn_time).isVisible) {
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                requireView().findViewById<FrameLayout>(R.id.btn_time).isVisible = false
            } else if (it == 1 && requireView().findViewById<FrameLayout>(R.id.btn_time).isGone) {
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                requireView().findViewById<FrameLayout>(R.id.btn_time).isVisible = true
            }
        })

        requireView().findViewById<TabLayout>(R.id.slide_tab).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                // Tab position becomes the time type.
                override fun onTabSelected(tab: TabLayout.Tab?) = viewModel.setUseCarTimeType(tab!!.position)
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        // Picker result goes to MainActivity under REQUEST_CODE_PASSENGER.
        requireView().findViewById<FrameLayout>(R.id.fl_passenger).setOnClickListener {
            activity?.let {
                AnkoInternals.internalStartActivityForResult(it, SelectPassengerActivity::class.java, MainActivity.REQUEST_CODE_PASSENGER,
                    emptyArray<Pair<String, Any?>>())
            }
        }

        // Disabled at once so repeat taps send nothing. A new end POI re-enables it, and if either
        // POI is null no order is sent and the button stays disabled.
        requireView().findViewById<StateSwitchButton>(R.id.btn_call).setOnClickListener {
            it.isEnabled = false
            // Local value read from the live tab; it shadows the isBooking field.
            val isBooking = requireView().findViewById<TabLayout>(R.id.slide_tab)
                .selectedTabPosition == 1
            if (mainActivity.startPoiInfo != null && mainActivity.endPoiInfo != null) {
                // Booking time is sent only for bookings; the caller's phone comes from shared
                // preferences.
                orderViewModel.createOrder(mainActivity.startPoiInfo!!,
                    mainActivity.endPoiInfo!!, isBooking,
                    if (isBooking) reservationTime else null,
                    sharedPreferences.phone,
                    proxyName, proxyPhone, 2, null, carType)
            }
        }

        // Label shows date and hours:minutes; reservationTime keeps seconds too, so a pick at
        // 14:30 shows "… 14:30" and stores "… 14:30:00".
        requireView().findViewById<FrameLayout>(R.id.btn_time).setOnClickListener {
            DatePickerDialog().apply {
                setOnSelectedListener {
                    this@ZTaxiFragment.requireView().findViewById<TextView>(R.id.tv_time).text =
                        String.format("%tF %<tR", it.time)
                    reservationTime = String.format("%tF %<tT", it.time)
                }
            }.show(childFragmentManager, null)
        }

        // The generated wrapper asks for CAMERA before calling openQRPage.
        requireView().findViewById<LinearLayout>(R.id.btn_face_to_face)
            .setOnClickListener { openQRPageWithPermissionCheck() }
    }

    /**
     * Spinner and price label swap visibility; isInvisible keeps the label's space so the panel
     * height does not change.
     */
    private fun showProgress(isShow: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_price_loading).isVisible = isShow
        requireView().findViewById<TextView>(R.id.tv_price).isInvisible = isShow
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_QR is the request code used by openQRPage. Only results carrying result_type 1 go on
        // to order creation.
        if (requestCode == REQUEST_CODE_QR) {
            val bundle = data?.extras
            if (bundle == null || bundle.getInt("result_type") != 1) {
                return
            }
            // Checks the code's age against network time rather than the device clock; a null time
            // fails the scan.
            getNetTime {
                if (it == null) {
                    myToast("二维码解析失败,请重试")
                    return@getNetTime
                }
                // The payload is decoded as UTF-8 text split on "-". Part 1 must parse as a
                // millisecond timestamp and part 0 is passed as createOrder's last argument, and
                // any decode or parse failure shows the same failure toast.
                val decoded = Base64.decode(bundle.getString("result_string"))
                val codeList = decoded?.let { bytes -> String(bytes, Charsets.UTF_8).split("-") }
                val codeTime = codeList?.getOrNull(1)?.toLongOrNull()
                if (codeList == null || codeTime == null) {
                    myToast("二维码解析失败,请重试")
                    return@getNetTime
                }
                // Accepts codes within 60 000 ms either side of network time; a code 90 s old is
                // rejected.
                if (abs(it.timeInMillis - codeTime) > 60 * 1000) {
                    myToast("二维码已失效")
                } else {
                    // Uses the isBooking field stored at the last destination pick, not the live
                    // tab.
                    orderViewModel.createOrder(mainActivity.startPoiInfo!!,
                        mainActivity.endPoiInfo!!, isBooking,
                        if (isBooking) reservationTime else null,
                        sharedPreferences.phone,
                        proxyName, proxyPhone, 2, null, carType,
                        null, null, null, codeList[0])
                }
            }
        }
    }

    /**
     * The scanner result returns to this fragment's onActivityResult under REQUEST_CODE_QR.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun openQRPage() = startActivityForResult(
        AnkoInternals.createIntent(requireActivity(), CaptureActivity::class.java, emptyArray<Pair<String, Any?>>()),
        REQUEST_CODE_QR)

    /**
     * Forwards to the generated two-argument overload, which calls openQRPage when CAMERA is
     * granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
