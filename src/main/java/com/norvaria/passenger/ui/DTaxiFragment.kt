/*
 * Runs the map-based booking screen for a reserved ride. It watches the activity-scoped
 * MainViewModel for the start point, end point, price and chosen passenger, and its own
 * CreateOrderViewModel for the order result. A reservation time from the date picker must be set
 * before the end-point picker opens. When an end point arrives, the screen swaps the "set" panel
 * for the "call" panel, fits the map to both points and requests a price estimate. Pressing call
 * sends the order, and any order result clears the end point and passenger, which returns the
 * screen to the start-point state.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.graphics.Color
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager

import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.OrderGeneratedModel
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

import org.jetbrains.anko.append
import org.jetbrains.anko.buildSpanned
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity

class DTaxiFragment : Fragment() {
    /**
     * Resolved on first use, so the host must be a MainActivity or the cast throws; the fragment
     * reads and writes several of its fields, such as startPoiInfo and allowChangeStart.
     */
    val mainActivity: MainActivity by lazy { activity as MainActivity }
    private lateinit var viewModel: MainViewModel
    /**
     * Stays null until the date picker reports a selection, and the end-point picker refuses to
     * open while it is null; it holds the date followed by the time with seconds, from "%tF %<tT".
     */
    var reservationTime: String? = null

    /**
     * Filled from the passenger LiveData, cleared when the end point is cleared, and passed to
     * createOrder as the proxy passenger.
     */
    var proxyName: String? = null
    var proxyPhone: String? = null

    private lateinit var orderViewModel: CreateOrderViewModel

    /**
     * Its Lottie animation is split at progress 0.04: the first segment plays when the camera
     * starts moving and the rest plays when it stops.
     */
    private lateinit var centerMark: LottieAnimationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this instance is shared with anything else that asks the same
        // activity; the order model below is scoped to this fragment only.
        viewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
        orderViewModel = ViewModelProviders.of(this).get(CreateOrderViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_ktaxi, container, false)
        centerMark = view.findViewById(R.id.iv_start_mark)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView calls requireView throughout, so it can only run once the view exists.
        initView()
    }

    private fun initView() {
        viewModel.priceData.observe(this) { priceList ->
            showProgress(false)
            // An empty or missing list counts as a failure; clearing the end point and passenger
            // lets their observers reset the screen to the start-point state.
            if (priceList.isNullOrEmpty()) {
                myToast("网络错误，请重试")
                viewModel.changeEndPoi(null)
                viewModel.changePassenger(null)
                return@observe
            }
            // The estimate is wyPrice minus couponFee. A missing couponFee counts as 0 and a
            // missing wyPrice gives 0; for example, wyPrice 30 with couponFee 35 gives −5, which
            // the next check raises to 0.
            var price = priceList[0].wyPrice?.minus(priceList[0].couponFee?: 0f)?: 0f
            if (price < 0) {
                price = 0f
            }

            // The text shows the estimate underlined, at 18dp and in dark grey, then totalFee
            // struck through, then a grey line with the platform reduction and the coupon amount;
            // totalFee!! throws if it is null.
            requireView().findViewById<TextView>(R.id.tv_price).text = buildSpanned {
                append("约 ", UnderlineSpan())
                append(String.format("%.2f",price), AbsoluteSizeSpan(18, true), ForegroundColorSpan(Color.parseColor("#4b4b4b")), UnderlineSpan())
                append(" 元  ", UnderlineSpan())
                append("￥${priceList[0].totalFee!!}", StrikethroughSpan(), ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                append("\n（平台优惠约: ${priceList[0].reductionFee}元，优惠券抵扣约: ${priceList[0].couponFee}元）", ForegroundColorSpan(Color.parseColor("#9b9a9a")))
            }
            // Opens a help page for price details in BrowserActivity, with the start city and
            // district in the query string.
            requireView().findViewById<TextView>(R.id.tv_price).setOnClickListener {
                startActivity<BrowserActivity>("url" to "http://help-server.example:8081/help/pricedetail.html" +
                        "?from_city=${mainActivity.startPoiInfo!!.city}" +
                        "&from_district=${mainActivity.startPoiInfo!!.district}" +
                        "&from_book_type=3")
            }
        }
        viewModel.startPoi.observe(this) { info ->
            requireView().findViewById<TextView>(R.id.tv_from_where)?.text = info?.title
        }

        // A null end point restores the start-selection layout; any other value switches to the
        // call layout and starts a price estimate.
        viewModel.endPoi.observe(this) { endPoi ->
            if (endPoi == null) {
                //清除终点
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.root_view))
                requireView().findViewById<LinearLayout>(R.id.container_set).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.container_call).visibility = View.GONE
                centerMark.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.info_window).visibility = View.VISIBLE

                // Sends the camera back to the start point and lets camera moves change the start
                // point again.
                val latLng = mainActivity.startPoiInfo!!.point.convert2LatLng()
                mainActivity.allowChangeStart = true
                mainActivity.moveToLatLng(latLng)

                // Binds the location button back to "my location", because the else branch rebinds
                // it to refit the route.
                requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
                    mainActivity.allowChangeStart = true
                    mainActivity.moveToMyLocation()
                }
                proxyName = null
                proxyPhone = null
                mainActivity.setMapGesturesEnabled(true)
            } else {
                // Turns the call button back on after the press handler below disabled it.
                requireView().findViewById<StateSwitchButton>(R.id.btn_call).isEnabled = true
                //显示终点
                requireView().findViewById<LinearLayout>(R.id.container_set).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.container_call).visibility = View.VISIBLE
                centerMark.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.info_window).visibility = View.GONE

                val start = mainActivity.startPoiInfo!!.point.convert2LatLng()
                val end = endPoi.point.convert2LatLng()

                // Posted so that bottom_view has been measured after the visibility changes. The
                // padding is its bottom margin plus its height; for example, a margin of 16 and a
                // height of 300 give 316, so both points stay visible above the panel.
                requireView().findViewById<FrameLayout>(R.id.bottom_view).post {
                    val bottom = requireView().findViewById<FrameLayout>(R.id.bottom_view)
                    val totalPadding = (bottom.layoutParams as ConstraintLayout.LayoutParams).bottomMargin + requireView().findViewById<FrameLayout>(
                        R.id.bottom_view
                    ).measuredHeight

                    // Stops camera moves from changing the start point while the route is shown.
                    mainActivity.allowChangeStart = false
                    mainActivity.moveToLatLngBounds(arrayOf(start, end), totalPadding)
                    requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
                        mainActivity.allowChangeStart = false
                        mainActivity.moveToLatLngBounds(arrayOf(start, end), totalPadding)
                    }
                }

                //计算费用
                showProgress(true)
                // The points are converted with toBD09 before the request; the answer arrives
                // through the priceData observer, which also hides the progress bar.
                viewModel.estimatePrice(
                    mainActivity.startPoiInfo!!.point.toBD09(),
                    endPoi.point.toBD09(),
                    mainActivity.startPoiInfo!!.city,
                    mainActivity.startPoiInfo!!.district,
                    3
                )
                // Map gestures stay off until the end point is cleared.
                mainActivity.setMapGesturesEnabled(false)
            }
        }
        //下单结果：成功为订单，失败为错误码
        orderViewModel.orderData.observe(this) { result ->
            viewModel.changeEndPoi(null)
            viewModel.changePassenger(null)
            // A successful result is an OrderGeneratedModel. Any other value is compared as a
            // string error code, and unknown values fall through to the generic network error.
            // The trip is opened from the host activity taken now, as the user may switch tabs
            // within the delay, which detaches this fragment.
            when (result) {
                is OrderGeneratedModel -> requireActivity().let { host -> Handler().postDelayed({
                    host.startActivity<TripActivity>("order_id" to result.id)
                }, 1000L) }
                "07" -> myToast("系统错误，请稍候重试")
                "06" -> myToast("该司机已有订单，无法为您指派")
                "05" -> myToast("仅支持15分钟以后的预约")
                "04" -> alert("账户余额不够支付本次行程，\n请前往充值后再进行叫车。") {
                    // Code "04" offers a choice between the recharge screen and a plain dismissal.
                    positiveButton("去充值") { startActivity<RechargeActivity>() }
                    negativeButton("取消充值") { }
                }.show()
                "01" -> alert("您有进行中的行程，\n请完成后再进行叫车。") {
                    positiveButton("查看订单") { startActivity<OrderActivity>() }
                    negativeButton("取消") { }
                }.show()
                else -> myToast("网络错误")
            }
        }
        // The list holds the name at index 0 and the phone at index 1; when the name is blank, the
        // phone is shown instead.
        viewModel.passenger.observe(this) {
            if (it != null) {
                proxyName = it[0]
                proxyPhone = it[1]
                requireView().findViewById<TextView>(R.id.tv_passenger).text =
                    if (it[0].isBlank()) it[1] else it[0]
            } else {
                requireView().findViewById<TextView>(R.id.tv_passenger).text =
                    "选乘车人"
            }
        }

        // Default binding; the end-point observer later swaps it between "my location" and
        // refitting the route.
        requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
            mainActivity.allowChangeStart = true
            mainActivity.moveToMyLocation()
        }

        // While the camera moves, a placeholder replaces the start title until the startPoi
        // observer sets the new one.
        mainActivity.onCameraChangeStart = {
            requireView().findViewById<TextView>(R.id.tv_from_where).text = "正在获取位置"
            centerMark.setMinAndMaxProgress(0.0f, 0.04f)
            centerMark.playAnimation()
        }
        mainActivity.onCameraChangeFinish = {
            centerMark.setMinAndMaxProgress(0.04f, 1.0f)
            centerMark.playAnimation()
        }

        // Only a change of the panel's top edge re-centres the map, and resetMapCenter gets that
        // new top.
        requireView().findViewById<FrameLayout>(R.id.bottom_view).addOnLayoutChangeListener { _, _, top, _, _, _, oldTop, _, _ ->
            if (oldTop != top) {
                mainActivity.resetMapCenter(top)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_from_where).apply {
            // The current start point goes to the picker, and MainActivity receives the result
            // under REQUEST_CODE_START.
            setOnClickListenerWithDelay {
                val intent = Intent(activity, SelectAddActivity::class.java)
                    .putExtra("request_type", SelectAddActivity.TYPE_SELECT_START)
                    .putExtra("start_poi_info", mainActivity.startPoiInfo)
                activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_START)
                activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.btn_police).setOnClickListener {
            startActivity<SecurityCenterActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_to_where).apply {
            setOnClickListenerWithDelay {
                // A reservation time is required before an end point can be picked.
                if (reservationTime == null) {
                    myToast("请选择预约时间")
                    return@setOnClickListenerWithDelay
                }
                val intent = Intent(activity, SelectAddActivity::class.java)
                    .putExtra("request_type", SelectAddActivity.TYPE_SELECT_END)
                    .putExtra("start_poi_info", mainActivity.startPoiInfo)
                activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_END)
                activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
            }
        }

        // Makes sure the time selector is visible on this screen.
        if (requireView().findViewById<FrameLayout>(R.id.btn_time).visibility == View.GONE) {
            requireView().findViewById<FrameLayout>(R.id.btn_time).visibility = View.VISIBLE
        }

        requireView().findViewById<FrameLayout>(R.id.fl_passenger).setOnClickListener {
            // MainActivity receives the chosen passenger under REQUEST_CODE_PASSENGER.
            activity?.startActivityForResult<SelectPassengerActivity>(MainActivity.REQUEST_CODE_PASSENGER)
        }
        requireView().findViewById<StateSwitchButton>(R.id.btn_call).setOnClickListener {
            // Stays disabled until a new non-null end point arrives, so repeated taps cannot send
            // another order; clearing the end point after a result does not turn it back on.
            it.isEnabled = false
            // Both endpoints use !!, so the press assumes the activity already holds a start and
            // an end point.
            orderViewModel.createOrder(
                mainActivity.startPoiInfo!!,
                mainActivity.endPoiInfo!!,
                true,
                reservationTime,
                sharedPreferences.phone,
                proxyName,
                proxyPhone,
                3
            )
        }

        requireView().findViewById<FrameLayout>(R.id.btn_time).setOnClickListener {
            // The label shows the date with hours and minutes only, while reservationTime also
            // keeps the seconds.
            DatePickerDialog().apply {
                setOnSelectedListener {
                    this@DTaxiFragment.requireView().findViewById<TextView>(R.id.tv_time).text =
                        String.format("%tF %<tR", it.time)
                    reservationTime = String.format("%tF %<tT", it.time)
                }
            }.show(childFragmentManager, null)
        }
    }

    /**
     * The price text is made INVISIBLE rather than GONE, so it keeps its layout space while the
     * progress bar shows.
     */
    fun showProgress(isShow: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_price_loading).visibility =
            if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_price).visibility =
            if (isShow) View.INVISIBLE else View.VISIBLE
    }
}
