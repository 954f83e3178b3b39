/*
 * Drives the scenic-line booking panel over MainActivity's map: choosing start, destination,
 * reservation time, passenger and car category, showing the fare estimate and submitting the
 * order. LiveData from the shared MainViewModel delivers endpoints, car types, fares, the chosen
 * passenger and head counts, and the fragment's own CreateOrderViewModel takes the order.
 * Endpoints are read from MainActivity's startPoiInfo and endPoiInfo, while useCarType, carTypeId,
 * passengerNum, reservationTime and the proxy fields hold the choices that every estimate and the
 * order read. All wiring is in initView, which needs the inflated view and so runs from
 * onViewCreated, after onCreate has fetched both view models.
 */
package com.norvaria.passenger.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.CarTypeModel
import com.norvaria.passenger.model.IntercityPriceModel
import com.norvaria.passenger.model.PersonModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.ui.adapter.CarTypesAdapter
import com.norvaria.passenger.ui.widget.DrawableCenterTextView
import com.norvaria.passenger.ui.widget.PersonNumDialog
import com.norvaria.passenger.ui.widget.StateSwitchButton
import com.norvaria.passenger.util.phone
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.util.toBD09
import com.norvaria.passenger.viewmodel.CreateOrderViewModel
import com.norvaria.passenger.viewmodel.MainViewModel
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import org.jetbrains.anko.append
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult

import java.text.SimpleDateFormat
import java.util.GregorianCalendar

class ScenicLineFragment : Fragment() {

    /**
     * Scoped to the host activity in onCreate, so the fragment gets the same instance as anything
     * else that asks that activity for MainViewModel.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Scoped to this fragment in onCreate, so it is created for each fragment instance and cleared
     * with it.
     */
    private lateinit var orderViewModel: CreateOrderViewModel
    /**
     * Resolved on first use, after the fragment is attached; a host that is not MainActivity makes
     * this cast throw.
     */
    private val mainActivity: MainActivity by lazy {
        activity as MainActivity
    }

    /**
     * Assigned in onCreateView; the camera callbacks registered in initView animate it.
     */
    private lateinit var centerMark: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
        orderViewModel = ViewModelProviders.of(this).get(CreateOrderViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_jtaxi1, container, false)
        centerMark = rootView.findViewById(R.id.center_mark)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every observer and listener is registered here, after the view exists, because initView
        // looks up views with requireView.
        initView()
    }

    /**
     * 乘车人数
     */
    var passengerNum = 1

    /**
     * Index matches the tab position, and selecting tab 0 sets useCarType to 1 while tab 1 sets it
     * to 2.
     */
    private val useCarTypeTitles = listOf("拼车", "包车")
    /**
     * Starts at 1 (拼车); the tab listener sets 1 or 2, and any change in head count sets it back to
     * 1.
     */
    var useCarType = 1
    /**
     * Null for 拼车; for 包车 it is the first car id of the latest car-type list.
     */
    var carTypeId: String? = null
    var proxyName: String? = null
    var proxyPhone: String? = null
    /**
     * Null means immediate; the time dialog stores a chosen slot as "yyyy-MM-dd HH:mm", and the
     * destination picker refuses to open while this is null.
     */
    var reservationTime: String? = null
    /**
     * Empty until the car-type observer sees a non-empty list; tab 1 is only added in that same
     * pass, so selecting 包车 reads an id taken from that list.
     */
    private var firstCharteredCarId = ""

    private val carpoolCarTypes: List<CarTypeModel> by lazy {
        arrayListOf<CarTypeModel>()
    }
    /**
     * Cleared and refilled from each non-empty car-type list; the 包车 tab hands it to the adapter.
     */
    private var charteredCarTypes: MutableList<CarTypeModel> = ArrayList()
    /**
     * Built on first use with carpoolCarTypes as its data; tab selection swaps its data between
     * the two lists.
     */
    private val carTypesAdapter: CarTypesAdapter by lazy {
        CarTypesAdapter().apply { setNewData(carpoolCarTypes) }
    }


    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The owner is the fragment, not its view lifecycle, so these observers stay registered as
        // long as the fragment lives. The spinner is hidden on every result, success or failure.
        viewModel.intercityPriceModel.observe(this, { result: IntercityPriceModel? ->
            showProgress(false)
            // A null result is shown as a network error and also resets the destination and
            // passenger through the view model.
            if (result == null) {
                myToast("网络错误，请重试")
                viewModel.changeEndPoi(null)
                viewModel.changePassenger(null)
                return@observe
            }

            // A coupon larger than the fare is floored at zero; e.g. totalFee 8.0 with couponFee
            // 10.0 shows 约 0.00 元, while 58.5 with 10.0 shows 约 48.50 元.
            var totalPrice = result.totalFee - result.couponFee
            if (totalPrice < 0)
                totalPrice = 0.00
            // Each append adds its text and applies all listed spans over just that piece: the
            // estimate at 18dp in dark grey, then the original fare struck through in light grey,
            // then the coupon line.
            requireView().findViewById<TextView>(R.id.tv_price).text = SpannableStringBuilder().apply {
                append("约 ")
                append(
                    String.format("%.2f", totalPrice),
                    AbsoluteSizeSpan(18, true),
                    ForegroundColorSpan(Color.parseColor("#4b4b4b"))
                )
                append(" 元  ")

                //原价
                append(
                    "￥" + result.totalFee,
                    StrikethroughSpan(),
                    ForegroundColorSpan(Color.parseColor("#9b9a9a"))
                )
                // Unlike the two-decimal estimate, totalFee above and couponFee here are printed
                // with default number-to-string formatting.
                append(
                    "\n（优惠券抵扣约: ${result.couponFee}元）",
                    ForegroundColorSpan(Color.parseColor("#9b9a9a"))
                )
            }
        })

        viewModel.startPoi.observe(this, { poiInfo: PoiInfo? ->
            requireView().findViewById<TextView>(R.id.tv_from_where)
                .run { this?.text = poiInfo?.title }
        })
        // Car types are queried only when both endpoints exist; the start is read from
        // MainActivity rather than from the startPoi LiveData, and both points pass through toBD09
        // first.
        viewModel.endPoi.observe(this, { poiInfo: PoiInfo? ->
            requireView().findViewById<TextView>(R.id.tv_to_where).text = poiInfo?.title
            val startPoiInfo = mainActivity.startPoiInfo
            if (poiInfo != null && startPoiInfo != null)
                viewModel.queryAllCarTypes(startPoiInfo.point.toBD09(), poiInfo.point.toBD09(), 0)
        })

        // Any order result re-enables the call button that its click handler disabled, so a second
        // submission cannot start while one is pending.
        orderViewModel.intercityOrderData.observe(this, {
            requireView().findViewById<StateSwitchButton>(R.id.btn_call).isEnabled = true
        })

        // The array holds the name at index 0 and the phone at index 1; the label shows the name,
        // or the phone when the name is blank, and null brings back the 选乘车人 placeholder.
        viewModel.passenger.observe(this, { info: Array<String>? ->
            if (info != null) {
                proxyName = info[0]
                proxyPhone = info[1]
                requireView().findViewById<TextView>(R.id.tv_passenger)
                    .run { text = if (info[0].isBlank()) info[1] else info[0] }
            } else
                requireView().findViewById<TextView>(R.id.tv_passenger).text =
                    "选乘车人"
        })

        //定位自己到中间
        requireView().findViewById<FloatingActionButton>(R.id.fab_my_location).setOnClickListener {
            mainActivity.allowChangeStart = true
            mainActivity.moveToMyLocation()
        }
        //修改出发地点
        mainActivity.onCameraChangeStart = {
            requireView().findViewById<TextView>(R.id.tv_from_where).text = "正在获取位置"

            centerMark.run {
                // The Lottie animation is split at 4% progress: this first segment plays while the
                // camera moves, the remainder when it stops.
                setMinAndMaxProgress(0f, 0.04f)
                playAnimation()
            }
        }
        mainActivity.onCameraChangeFinish = {
            centerMark.run {
                setMinAndMaxProgress(0.04f, 1f)
                playAnimation()
            }
        }

        //底部高度改变 中心图标跟着改变
        requireView().findViewById<LinearLayout>(R.id.bottom_view).addOnLayoutChangeListener { _, _, top, _, _, _, oldTop, _, _ ->
            if (oldTop != top)
                // top is in parent coordinates; the map recenters only when the panel's top edge
                // moves, not on changes to its other sides.
                mainActivity.resetMapCenter(top)
        }
        //选择出发地
        requireView().findViewById<TextView>(R.id.tv_from_where).setOnClickListenerWithDelay {
            val intent = Intent(activity, SelectAddActivity::class.java)
            intent.putExtra("request_type", SelectAddActivity.TYPE_SELECT_START)
            intent.putExtra("start_poi_info", mainActivity.startPoiInfo)
            // Started through the activity, so the result with REQUEST_CODE_START goes to
            // MainActivity's onActivityResult rather than this fragment; the destination and
            // passenger pickers below work the same way.
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_START)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        //报警按钮
        requireView().findViewById<FloatingActionButton>(R.id.btn_police).setOnClickListener {
            // A plain start with no extras.
            AnkoInternals.internalStartActivity(requireActivity(), SecurityCenterActivity::class.java, emptyArray())
        }

        //选择目的地
        requireView().findViewById<TextView>(R.id.tv_to_where).setOnClickListenerWithDelay {
            // Choosing 立即 in the time dialog also leaves reservationTime null, so only a timed
            // slot lets this picker open.
            if (reservationTime == null) {
                myToast("请选择预约时间")
                return@setOnClickListenerWithDelay
            }
            val intent = Intent(activity, IntercitySelectAddActivity::class.java)
            intent.putExtra("start_poi_info", mainActivity.startPoiInfo)
            intent.putExtra("flag", IntercitySelectAddActivity.FLAG_SCENIC)
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_END)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        //选择预约时间
        requireView().findViewById<DrawableCenterTextView>(R.id.btn_time).let {
            if (it.visibility == View.GONE)
                it.visibility = View.VISIBLE
        }

        //初始化拼车,包车
        viewModel.carTypesData.observe(this, { carTypes: List<CarTypeModel>? ->
            if (requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount > 0)
                // The tabs are rebuilt from scratch on every car-type result.
                requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
            // A null or empty list leaves only the 拼车 tab and keeps the previous chartered list
            // and id.
            if (carTypes.isNullOrEmpty()) {
                //没有车型,只展示拼车
                requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(
                    requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().also {
                        it.text = useCarTypeTitles[0]
                    }
                )
            } else {
                useCarTypeTitles.forEach {
                    requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(
                        requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().also { tab ->
                            tab.text = it
                        }
                    )
                }
                if (charteredCarTypes.isNotEmpty())
                    charteredCarTypes.clear()
                charteredCarTypes.addAll(carTypes)
                // The !! throws if the first car type has no id.
                firstCharteredCarId = charteredCarTypes[0].id!!//首次为包车列表，刷新默认选择第一个

                //切换车型列表
                if (requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition == 1)
                    // Only while tab 1 is selected is the adapter's list diffed against the new
                    // one, matching rows by id and refreshing those that differ by equals.
                    carTypesAdapter.setNewDiffData(object : BaseQuickDiffCallback<CarTypeModel>(carTypes) {
                        override fun areItemsTheSame(oldItem: CarTypeModel, newItem: CarTypeModel): Boolean =
                            oldItem.id == newItem.id

                        override fun areContentsTheSame(oldItem: CarTypeModel, newItem: CarTypeModel): Boolean =
                            oldItem == newItem
                    })
            }
        })

        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Both branches clear the adapter's selection, swap its data, and re-estimate only
                // if a destination is set; the start is then force-unwrapped, so a missing start
                // throws.
                when (tab?.position) {
                    0 -> {
                        //拼车列表
                        carTypesAdapter.resetSelectedPosition()
                        carTypesAdapter.setNewData(carpoolCarTypes)
                        if (mainActivity.endPoiInfo != null) {
                            showProgress(true)
                            //价格预估
                            useCarType = 1
                            carTypeId = null
                            // The 拼车 estimate sends no car id and the current passengerNum.
                            viewModel.estimateIntercityPrice(
                                mainActivity.startPoiInfo!!.point.toBD09(),
                                mainActivity.endPoiInfo!!.point.toBD09(),
                                useCarType,
                                0,
                                null,
                                passengerNum
                            )
                        }
                    }
                    1 -> {
                        //包车列表
                        carTypesAdapter.resetSelectedPosition()
                        carTypesAdapter.setNewData(charteredCarTypes)
                        if (mainActivity.endPoiInfo != null) {
                            showProgress(true)
                            useCarType = 2
                            this@ScenicLineFragment.carTypeId = firstCharteredCarId
                            // The 包车 estimate sends the first chartered id and no passenger count.
                            viewModel.estimateIntercityPrice(
                                mainActivity.startPoiInfo!!.point.toBD09(),
                                mainActivity.endPoiInfo!!.point.toBD09(),
                                useCarType,
                                0,
                                firstCharteredCarId
                            )
                        }
                    }
                }
                // Must run before the visibility change below so the head-count label fades
                // instead of jumping.
                TransitionManager.beginDelayedTransition(
                    requireView().findViewById(R.id.fl_options),
                    Fade()
                )
                // Head count applies only to 拼车; a null tab also hides the label.
                requireView().findViewById<TextView>(R.id.tv_person_num).visibility =
                    if (tab?.position == 0)
                        View.VISIBLE else View.GONE
            }
        })

        //选择乘车人
        requireView().findViewById<TextView>(R.id.tv_passenger)
            .setOnClickListener {
                activity?.startActivityForResult<SelectPassengerActivity>(MainActivity.REQUEST_CODE_PASSENGER)
            }
        //修改乘车人数
        requireView().findViewById<TextView>(R.id.tv_person_num).setOnClickListener {
            // Shown as a child of this fragment with an empty tag.
            PersonNumDialog.newInstance().show(childFragmentManager, "")
        }
        viewModel.personData.observe(this, { personModel: PersonModel ->
            val num = personModel.adultNum + personModel.childrenNum + personModel.infantNum
            passengerNum = num
            requireView().findViewById<TextView>(R.id.tv_person_num).text = num.toString() + "人"

            //重新根据乘客人数进行价格预估
            if (mainActivity.endPoiInfo != null) {
                showProgress(true)
                // A head-count change always re-estimates as 拼车 with no car id, whichever tab is
                // selected.
                this@ScenicLineFragment.useCarType = 1
                this@ScenicLineFragment.carTypeId = null
                viewModel.estimateIntercityPrice(
                    mainActivity.startPoiInfo!!.point.toBD09(),
                    mainActivity.endPoiInfo!!.point.toBD09(),
                    useCarType,
                    0,
                    carTypeId,
                    num
                )
            }
        })

        requireView().findViewById<StateSwitchButton>(R.id.btn_call).setOnClickListener {
            // Stays disabled until intercityOrderData emits.
            it.isEnabled = false

            // Both endpoints are force-unwrapped, so pressing this before start and destination
            // exist throws; a null reservationTime submits an immediate order, with the user's
            // phone from sharedPreferences alongside the proxy passenger's name and phone.
            orderViewModel.createIntercityOrder(
                mainActivity.startPoiInfo!!,
                mainActivity.endPoiInfo!!,
                reservationTime,
                sharedPreferences.phone,
                proxyName,
                proxyPhone,
                useCarType,
                0,
                carTypeId,
                passengerNum
            )
        }

        requireView().findViewById<DrawableCenterTextView>(R.id.btn_time).setOnClickListener {
            // Slots are recomputed on each click so they follow the current time; calendar only
            // holds the chosen slot for formatting.
            val currentTime = System.currentTimeMillis()
            val calendar = GregorianCalendar()

            //获取阶梯时间
            val stepTime = timeFactory(currentTime)

            // collectionSize 1000 exceeds the 144 slots, so every slot is listed after 立即;
            // SimpleDateFormat uses the default time zone and locale.
            setSelectorDialog(stepTime.map { time: Long ->
                SimpleDateFormat("MM月dd日 HH:mm").format(time)
            }, collectionSize = 1000L, dialogTitle = "预约时间"
            ) { index: Int, _ ->
                when (index) {
                    //立即
                    0 -> {
                        (it as DrawableCenterTextView).text = "立即"
                        reservationTime = null
                    }
                    else -> {
                        // The dialog index is one past the slot index because 立即 takes index 0.
                        // The label drops the year to get "MM-dd HH:mm", keeps the part before the
                        // space and turns its dash into 月 to get "MM月dd", then appends 日 and the
                        // time with no space, as in "MM月dd日HH:mm".
                        calendar.timeInMillis = stepTime[index - 1]
                        //预约时间
                        reservationTime = SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.time)
                        (it as DrawableCenterTextView).text =
                            reservationTime?.substringAfter("-")?.substringBefore(" ")?.replace("-", "月") +
                            "日" + reservationTime?.substringAfterLast(" ")
                    }
                }
            }
        }
    }

    /**
     * The reservation slots, in ms: every 10 minutes for a day from the first 10-minute mark at least
     * 20 minutes ahead, since bookings start 15 minutes from now.
     */
    private fun timeFactory(currentTime: Long): List<Long> {
        // Ten minutes in milliseconds.
        val step = 10 * 60 * 1000L
        // Adds 20 minutes, rounds down to a 10-minute mark and adds 10 more, so the first slot is
        // more than 20 and at most 30 minutes away: 12:03 gives 12:30, 12:00 gives 12:30, 12:10
        // gives 12:40. Rounding works on epoch milliseconds, so marks match local clock marks when
        // the zone offset is a multiple of ten minutes.
        val first = (currentTime + 2 * step) / step * step + step
        // 24 × 6 = 144 slots, the last one 1430 minutes after the first.
        return (0 until 24 * 6).map { first + it * step }
    }

    /**
     * A list dialog of "立即" (index 0) and then at most collectionSize items; onSelected gets the
     * index in that list and its text.
     */
    private fun setSelectorDialog(items: List<String>, collectionSize: Long = items.size.toLong(), dialogTitle: String = "",
                                  onSelected: (index: Int, item: String) -> Unit) {
        // take caps the list at collectionSize; the callback's index counts 立即, so element i of
        // items arrives as index i + 1.
        val all = listOf("立即") + items.take(collectionSize.toInt())
        AlertDialog.Builder(requireContext()).setTitle(dialogTitle)
            .setItems(all.toTypedArray()) { _, which -> onSelected(which, all[which]) }
            .show()
    }

    private fun showProgress(isShow: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.pb_price_loading).visibility =
            if (isShow) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the price text's space while the spinner shows, so the
        // layout does not shift.
        requireView().findViewById<TextView>(R.id.tv_price).visibility =
            if (isShow) View.INVISIBLE else View.VISIBLE
    }
}
