/*
 * Runs the taxi-booking screen over a map hosted by MainActivity: the user picks a start and a
 * destination, sees a fare estimate and submits an order. Observers on the activity-scoped
 * MainViewModel switch between a setup layout (no destination) and a call layout (destination
 * set). Setting a destination starts estimatePrice, and the priceData result fills the price line.
 * The call button sends createOrder to the fragment-scoped CreateOrderViewModel, and its orderData
 * result first clears destination and passenger, then opens the trip screen or reports a code.
 */
package com.norvaria.passenger.ui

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderGeneratedModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.ui.widget.DatePickerDialog
import com.norvaria.passenger.ui.widget.StateSwitchButton
import com.norvaria.passenger.util.convert2LatLng
import com.norvaria.passenger.util.phone
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.util.toBD09
import com.norvaria.passenger.viewmodel.CreateOrderViewModel
import com.norvaria.passenger.viewmodel.MainViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.alert
import org.jetbrains.anko.append
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Needs a MainActivity host, because the lazy mainActivity cast and every map call go through it.
 */
class CTaxiFragment : Fragment() {
    /**
     * Obtained from the activity's ViewModelProviders, so this instance is shared with the host
     * activity and anything else scoped to it.
     */
    lateinit var viewModel: MainViewModel
    /**
     * Scoped to this fragment only, so its orderData observer lives and dies with the fragment.
     */
    private lateinit var orderViewModel: CreateOrderViewModel

    /**
     * Assigned in onCreateView, which runs before initView, where the endPoi observer and the
     * camera callbacks use it.
     */
    lateinit var centerMark: LottieAnimationView

    /**
     * Filled by the passenger observer, reset to null when the destination is cleared, and passed
     * to createOrder as they stand.
     */
    var proxyName: String? = null
    var proxyPhone: String? = null
    /**
     * Stays null until a date is picked. The format "%tF %<tT" gives date, hours, minutes and
     * seconds. The destination picker blocks while the reservation tab is selected and this is
     * still null.
     */
    var reservationTime: String? = null

    /**
     * The cast runs on first access, so it needs an attached activity and throws if the host is
     * not a MainActivity.
     */
    val mainActivity by lazy {
        activity as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! works here because onCreate runs after the fragment is attached.
        viewModel = ViewModelProviders.of(activity!!)
            .get(MainViewModel::class.java)
        orderViewModel = ViewModelProviders.of(this).get(CreateOrderViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ctaxi, container, false)
        centerMark = view.findViewById(R.id.center_mark)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView calls requireView throughout, so it can only run once the view exists.
        initView()
    }

    private fun initView() {
        viewModel.priceData.observe(this, Observer {
            showProgress(false)
            // A null or empty list counts as a failed estimate. Clearing the destination and
            // passenger sends the endPoi observer back to the setup layout.
            if (it.isNullOrEmpty()) {
                myToast("网络错误，请重试")
                viewModel.changeEndPoi(null)
                viewModel.changePassenger(null)
                return@Observer
            }
            val wyPrice = it[0].wyPrice
            // The coupon is subtracted from wyPrice, and a missing wyPrice gives 0. Example: 23.5
            // - 5.0 = 18.5. A coupon of 30.0 would give -6.5, which the next line clamps to 0.
            var price = if (wyPrice != null) wyPrice - (it[0].couponFee ?: 0.0f) else 0.0f
            if (price < 0) price = 0.0f

            // Any price at or below 0.01, including the clamped zero, shows the plain fallback
            // text in place of the styled breakdown.
            val priceString: CharSequence = if (price <= 0.01)
                "打表计费"
            else
                SpannableStringBuilder().apply {
                    append("约 ")
                    // The amount has two decimals and is drawn at 18 dip (the true flag means dip
                    // units), dark grey and underlined.
                    append(
                        String.format("%.2f", price), AbsoluteSizeSpan(18, true),
                        ForegroundColorSpan(Color.parseColor("#4b4b4b")),
                        UnderlineSpan()
                    )
                    append(" 元  ")
                    // The original total is struck through. totalFee is force-unwrapped, so it
                    // must be present whenever a positive price is shown.
                    append(
                        "￥${it[0].totalFee!!}",
                        StrikethroughSpan(),
                        ForegroundColorSpan(Color.parseColor("#9b9a9a"))
                    )
                    append(
                        "\n（平台优惠约: ${it[0].reductionFee}元" +
                                "，优惠券抵扣约: ${it[0].couponFee}元）",
                        ForegroundColorSpan(Color.parseColor("#9b9a9a"))
                    )
                }
            requireView().findViewById<TextView>(R.id.tv_price).text = priceString
            // The listener is rebound on every price update, and it reads the start POI's city and
            // district each time it is clicked.
            requireView().findViewById<TextView>(R.id.tv_price).setOnClickListener {
                val url = "http://fare-help.example:8081/help/pricedetail.html?from_city=" +
                        mainActivity.startPoiInfo!!.city +
                        "&from_district=" +
                        mainActivity.startPoiInfo!!.district +
                        "&from_book_type=4"
                requireActivity().startActivity<BrowserActivity>("url" to url)
            }
        })

        viewModel.startPoi.observe(this, Observer<PoiInfo> {
            // The nullable lookup and the safe calls leave the label unchanged if the view is
            // missing, and a null POI clears the text.
            requireView().findViewById<TextView?>(R.id.tv_from_where)?.text = it?.title
        })

        viewModel.endPoi.observe(this, Observer<PoiInfo> {
            // A null destination restores the setup layout: pickers and tabs are visible, the call
            // panel is hidden, and the map is recentred on the start.
            if (it == null) {
                // 未完成打车
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                requireView().findViewById<LinearLayout>(R.id.container_set).visibility =
                    View.VISIBLE
                requireView().findViewById<TabLayout>(R.id.slide_tab).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.container_call).visibility =
                    View.GONE
                centerMark.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.info_window)
                    .visibility = View.VISIBLE
                val startPoi = mainActivity.startPoiInfo!!
                val latLng = startPoi.point.convert2LatLng()
                mainActivity.allowChangeStart = true
                mainActivity.moveToLatLng(latLng)
                // Restores the plain my-location behaviour, replacing the route-fitting listener
                // that call mode binds.
                requireView().findViewById<FloatingActionButton>(R.id.fab_my_location)
                    .setOnClickListener {
                        mainActivity.allowChangeStart = true
                        mainActivity.moveToMyLocation()
                    }
                proxyName = null
                proxyPhone = null
                // Turns back on the gestures that call mode switches off.
                mainActivity.setMapGesturesEnabled(true)
                return@Observer
            }

            // Turns the call button back on after the click handler disabled it for an earlier
            // order.
            requireView().findViewById<StateSwitchButton>(R.id.btn_call).isEnabled = true
            requireView().findViewById<LinearLayout>(R.id.container_set).visibility =
                View.GONE
            requireView().findViewById<TabLayout>(R.id.slide_tab).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.container_call).visibility =
                View.VISIBLE
            centerMark.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.info_window)
                .visibility = View.GONE

            val start = mainActivity.startPoiInfo!!
            val startLatLng = start.point.convert2LatLng()
            val endLatLng = it.point.convert2LatLng()
            // Runs after layout, so measuredHeight reflects the panel that was just shown. Padding
            // is bottom margin plus height, for example 16 + 300 = 316 px.
            requireView().findViewById<FrameLayout>(R.id.bottom_view).post {
                val initMapPadding =
                    (requireView().findViewById<FrameLayout>(R.id.bottom_view)
                        .layoutParams as ConstraintLayout.LayoutParams).bottomMargin +
                            requireView().findViewById<FrameLayout>(R.id.bottom_view)
                                .measuredHeight
                mainActivity.allowChangeStart = false
                mainActivity.moveToLatLngBounds(arrayOf(startLatLng, endLatLng), initMapPadding)
                // Captures both points and the padding, so pressing the button refits the same
                // route.
                requireView().findViewById<FloatingActionButton>(R.id.fab_my_location)
                    .setOnClickListener {
                        mainActivity.allowChangeStart = false
                        mainActivity.moveToLatLngBounds(arrayOf(startLatLng, endLatLng), initMapPadding)
                    }
            }

            // The spinner stays up until priceData delivers, and that observer hides it again.
            showProgress(true)
            // Both points are converted with toBD09 before the request. The trailing 4 matches the
            // value passed to createOrder and the from_book_type in the price-help link.
            viewModel.estimatePrice(
                mainActivity.startPoiInfo!!.point.toBD09(),
                it.point.toBD09(),
                mainActivity.startPoiInfo!!.city,
                mainActivity.startPoiInfo!!.district,
                4
            )
            mainActivity.setMapGesturesEnabled(false)
        })

        orderViewModel.orderData.observe(this, Observer {
            // Clearing these first means every outcome, success or error, returns the screen to
            // setup mode.
            viewModel.changeEndPoi(null)
            viewModel.changePassenger(null)
            when {
                // On success the trip screen opens after a 1000 ms delay, from the host activity
                // taken now, as the user may switch tabs within the delay. Any other result is
                // compared as a string code, and unknown values fall through to the generic
                // network message.
                it is OrderGeneratedModel -> requireActivity().let { host -> Handler().postDelayed({
                    host.startActivity<TripActivity>("order_id" to it.id)
                }, 1000) }
                it == "07" -> myToast("系统错误，请稍候重试")
                it == "06" -> myToast("该司机已有订单，无法为您指派")
                it == "05" -> myToast("仅支持15分钟以后的预约")
                // Both dialogs offer a button that opens a follow-up screen, and a second button
                // that only dismisses.
                it == "04" -> requireActivity().alert("账户余额不够支付本次行程，\n请前往充值后再进行叫车。") {
                    positiveButton("去充值") {
                        requireActivity().startActivity<RechargeActivity>()
                    }
                    negativeButton("取消充值") {}
                }.show()
                it == "01" -> requireActivity().alert("您有进行中的行程，\n请完成后再进行叫车。") {
                    positiveButton("查看订单") {
                        requireActivity().startActivity<OrderActivity>()
                    }
                    negativeButton("取消") {}
                }.show()
                else -> myToast("网络错误")
            }
        })

        viewModel.passenger.observe(this, Observer {
            // The list is read as index 0 = name and index 1 = phone. A blank name shows the phone
            // instead.
            if (it != null) {
                proxyName = it[0]
                proxyPhone = it[1]
                requireView().findViewById<TextView>(R.id.tv_passenger).text =
                    if (it[0].isBlank()) it[1] else it[0]
            } else {
                requireView().findViewById<TextView>(R.id.tv_passenger).text = "选乘车人"
            }
        })

        // This is the default binding. The endPoi observer replaces it in call mode and restores
        // it in setup mode.
        requireView().findViewById<FloatingActionButton>(R.id.fab_my_location)
            .setOnClickListener {
                mainActivity.allowChangeStart = true
                mainActivity.moveToMyLocation()
            }

        // The animation is split across a camera move: progress 0–0.04 plays when the move starts,
        // and 0.04–1 plays when it finishes.
        mainActivity.onCameraChangeStart = {
            requireView().findViewById<TextView>(R.id.tv_from_where)
                .text = "正在获取位置"
            centerMark.setMinAndMaxProgress(0f, .04f)
            centerMark.playAnimation()
        }
        mainActivity.onCameraChangeFinish = {
            centerMark.setMinAndMaxProgress(.04f, 1f)
            centerMark.playAnimation()
        }
        // Only a change in the panel's top edge moves the map centre. Width changes and other
        // redraws are ignored.
        requireView().findViewById<FrameLayout>(R.id.bottom_view)
            .addOnLayoutChangeListener { _, _, top, _, _, _, oldTop, _, _ ->
                if (oldTop != top) mainActivity.resetMapCenter(top)
            }

        // The request goes through the activity, so the result arrives in the activity's
        // onActivityResult under REQUEST_CODE_START, not in this fragment.
        requireView().findViewById<TextView>(R.id.tv_from_where).setOnClickListenerWithDelay {
            val intent = Intent(activity, SelectAddActivity::class.java)
            intent.putExtra("request_type", SelectAddActivity.TYPE_SELECT_START)
            intent.putExtra("start_poi_info", mainActivity.startPoiInfo)
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_START)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        requireView().findViewById<FloatingActionButton>(R.id.btn_police).setOnClickListener {
            requireActivity().startActivity<SecurityCenterActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_to_where).setOnClickListenerWithDelay {
            // Tab 1 is the reservation mode. A destination can only be chosen there once a time is
            // set.
            if (requireView().findViewById<TabLayout>(R.id.slide_tab).selectedTabPosition == 1 && reservationTime == null) {
                myToast("请选择预约时间")
                return@setOnClickListenerWithDelay
            }
            val intent = Intent(activity, SelectAddActivity::class.java)
            intent.putExtra("request_type", SelectAddActivity.TYPE_SELECT_END)
            intent.putExtra("start_poi_info", mainActivity.startPoiInfo)
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_END)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        viewModel.useCarTimeType.observe(this, Observer<Int> {
            // A null value is skipped. Values other than 0 and 1 fall through the when without any
            // change.
            if (it == null)
                return@Observer

            when (it) {
                0 -> {
                    // Checking the current visibility first avoids starting a transition when
                    // nothing would change.
                    if (requireView().findViewById<FrameLayout>(R.id.btn_time).visibility == View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                        requireView().findViewById<FrameLayout>(R.id.btn_time).visibility =
                            View.GONE
                    }
                }
                1 -> {
                    if (requireView().findViewById<FrameLayout>(R.id.btn_time).visibility == View.GONE) {
                        TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                        requireView().findViewById<FrameLayout>(R.id.btn_time).visibility =
                            View.VISIBLE
                    }
                }
            }
        })

        requireView().findViewById<TabLayout>(R.id.slide_tab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The selected tab is pushed into the view model, and the useCarTimeType
                    // observer above then shows or hides the time button.
                    viewModel.setUseCarTimeType(
                        tab?.position!!
                    )
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {
                }

                override fun onTabUnselected(p0: TabLayout.Tab?) {
                }

            })

        requireView().findViewById<FrameLayout>(R.id.fl_passenger).setOnClickListener {
            // The result is delivered to the activity under REQUEST_CODE_PASSENGER.
            activity?.startActivityForResult<SelectPassengerActivity>(MainActivity.REQUEST_CODE_PASSENGER)
        }

        requireView().findViewById<StateSwitchButton>(R.id.btn_call).setOnClickListener {
            // Disabling the button stops repeat submits. It is enabled again only when a new
            // destination puts the screen back into call mode.
            it.isEnabled = false
            val isAppoint = requireView().findViewById<TabLayout>(R.id.slide_tab).selectedTabPosition == 1

            orderViewModel.createOrder(
                mainActivity.startPoiInfo!!,
                mainActivity.endPoiInfo!!,
                isAppoint,
                if (isAppoint) reservationTime else null,
                sharedPreferences.phone,
                proxyName,
                proxyPhone,
                4
            )
        }

        requireView().findViewById<FrameLayout>(R.id.btn_time).setOnClickListener {
            DatePickerDialog().apply {
                setOnSelectedListener {
                    // "%<" reuses the same argument, so the label shows date plus hours and
                    // minutes while the stored value also keeps seconds.
                    this@CTaxiFragment.requireView().findViewById<TextView>(R.id.tv_time).text =
                        String.format("%tF %<tR", it.time)
                    reservationTime = String.format("%tF %<tT", it.time)
                }
            }.show(childFragmentManager, null)
        }
    }

    /**
     * The price text becomes INVISIBLE, not GONE, so its space is kept and the panel height does
     * not jump while loading.
     */
    fun showProgress(isShow: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_price_loading).visibility =
            if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_price).visibility =
            if (isShow) View.INVISIBLE else View.VISIBLE
    }
}
