/*
 * Shows the passenger's intercity booking panel over the map and turns its choices into price
 * estimates and an order. Taps and map camera callbacks from the hosting MainActivity feed the
 * start and end points. Those points, the passenger count and the selected tabs all lead to
 * `estimateIntercityPrice` on the activity-scoped `MainViewModel`, whose results are drawn back
 * into the price label. The fields `useCarType`, `carTypeId`, `passengerNum` and `reservationTime`
 * are shared state. Every re-estimate path writes them, and the call button reads them back into
 * `createIntercityOrder` on the fragment-scoped `CreateOrderViewModel`.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.airbnb.lottie.LottieAnimationView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.CarTypeModel
import com.norvaria.passenger.model.IntercityPriceModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.ui.adapter.CarTypesAdapter
import com.norvaria.passenger.ui.widget.DatePickerDialog
import com.norvaria.passenger.ui.widget.PersonNumDialog
import com.norvaria.passenger.util.phone
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.util.toBD09
import com.norvaria.passenger.viewmodel.CreateOrderViewModel
import com.norvaria.passenger.viewmodel.MainViewModel
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_jtaxi.*

import org.jetbrains.anko.append
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult

/**
 * Fragment that must be hosted by MainActivity. It reads the chosen points from that activity and
 * sets the activity's camera callbacks, so it cannot run under another host.
 */
class JTaxiFragment : Fragment() {
    /**
     * The cast runs on first use. A host that is not MainActivity fails there with a
     * ClassCastException rather than when the fragment is attached.
     */
    private val mainActivity by lazy { activity as MainActivity }
    /**
     * Scoped to the activity, so this instance is shared with anything else in the same activity
     * that asks for MainViewModel. That includes the start, end and passenger values set from
     * activity results.
     */
    internal lateinit var viewModel: MainViewModel
    private lateinit var orderViewModel: CreateOrderViewModel
    /**
     * Sum of the counts from the person dialog. It is sent as `count` on carpool estimates and as
     * the passenger number of the order; it starts at 1 before the dialog is used.
     */
    private var passengerNum = 1
    private val useCarTypeTitles = listOf("拼车", "包车")
    /**
     * 1 while the first car-type tab applies and 2 for the second. The same value is passed as the
     * type argument of estimates and of the order.
     */
    private var useCarType = 1
    /**
     * Stays null for type 1. For type 2 it holds the tapped car type, or the first one returned by
     * the server.
     */
    private var carTypeId: String? = null
    /**
     * Set only by the date picker, formatted as date plus seconds-precision time. The order sends
     * it only when the second time tab is selected.
     */
    private var reservationTime: String? = null
    private var proxyName: String? = null
    private var proxyPhone: String? = null
    /**
     * Id of the first entry of the latest non-empty car type list. It remains an empty string
     * until that list arrives.
     */
    private var firstCharteredCarId = ""
    private lateinit var centerMark: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `activity!!` holds in onCreate because the fragment is attached by then.
        viewModel = ViewModelProviders.of(activity!!)[MainViewModel::class.java]
        orderViewModel = ViewModelProviders.of(this)[CreateOrderViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_jtaxi, container, false)
        // Kept as a field because the camera callbacks set in initView animate it.
        centerMark = view.findViewById(R.id.center_mark)
        return view

    }

    private val carpoolCarTypes by lazy { createCarpoolCarTypes() }
    private var charteredCarTypes = mutableListOf<CarTypeModel>()

    /**
     * Built on first access, which binds it to `rv_car_types`. That first access must come after
     * the view exists, as it does in the tab and car type callbacks.
     */
    private val carTypesAdapter by lazy { createCarTypesAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {

        // A null price result counts as a network failure. Clearing the end point and passenger
        // then fires their observers below, which reset those labels.
        viewModel.intercityPriceModel.observe(this, Observer<IntercityPriceModel> {
            showProgress(false)
            if (it == null) {
                myToast("网络错误，请重试")
                viewModel.changeEndPoi(null)
                viewModel.changePassenger(null)
            } else {
                // The discounted fee is clamped at zero. For example, a total of 30 with a coupon
                // of 35 gives -5, shown as 0.00, while the full total is still shown struck
                // through.
                var fee = it.totalFee - it.couponFee
                if (fee < 0) {
                    fee = 0.0
                }
                tv_price.text = SpannableStringBuilder().apply {
                    append("约 ")
                    // Only the payable amount is enlarged (18 dp) and darkened, and it is
                    // formatted to two decimals.
                    append(String.format("%.2f", fee),
                        AbsoluteSizeSpan(18, true),
                        ForegroundColorSpan(Color.parseColor("#4b4b4b")))
                    append(" 元  ")
                    append("￥" + it.totalFee,
                        StrikethroughSpan(),
                        ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                    append("\n（优惠券抵扣约: ${it.couponFee}元）",
                        ForegroundColorSpan(Color.parseColor("#9b9a9a")))
                }

            }
        })

        viewModel.startPoi.observe(this, Observer<PoiInfo> {
            tv_from_where?.text = it?.title
        })

        // A null end point is handled only when the activity still holds one. The label then
        // depends on whether the time tab is 1 with no reservation picked. In that case the
        // spinner stays and nothing is estimated; otherwise a fixed notice replaces the price.
        viewModel.endPoi.observe(this,
            {
                val startPoiInfo = mainActivity.startPoiInfo
                val endPoiInfo = mainActivity.endPoiInfo
                if (it == null) {
                    if (endPoiInfo == null) return@observe

                    val startCar = viewModel.useCarTimeType.value == 1 && reservationTime == null
                    tv_to_where.text = if (startCar) "预约上车" else "一口价"
                    tv_to_where.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_orange_dot,
                        0,
                        0,
                        0)
                    showProgress(startCar)
                    if (startCar) return@observe
                    tv_price.text = "功能暂未开放"
                } else {
                    // A new end point needs a start point. It resets the choice to type 1 and
                    // re-estimates. It also requests the car type list, whose observer rebuilds
                    // the car type tabs.
                    if (startPoiInfo == null) return@observe
                    showProgress(true)
                    tv_to_where.apply {
                        text = it.title
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_yellow_dot,
                            0,
                            0,
                            0)
                    }

                    useCarType = 1
                    carTypeId = null
                    viewModel.estimateIntercityPrice(startPoiInfo.point.toBD09(),
                        it.point.toBD09(),
                        1,
                        1,
                        count = passengerNum)
                    viewModel.queryAllCarTypes(startPoiInfo.point.toBD09(), it.point.toBD09(), 1)
                }
            })

        // The button is re-enabled on any result. A null result clears end point and passenger,
        // and anything else goes to JTaxiOrderObserver.
        orderViewModel.intercityOrderData.observe(this,
            {
                btn_call.isEnabled = true
                if (it == null) {
                    viewModel.changeEndPoi(null)
                    viewModel.changePassenger(null)
                    return@observe
                }
                toOrderDetailActivity(it)
            })
        viewModel.passenger.observe(this, Observer<Array<String>> {
            if (it == null) {
                tv_passenger.text = "选乘车人"
            } else {
                // Index 0 is the name and index 1 the phone. The label falls back to the phone
                // when the name is blank.
                proxyName = it[0]
                proxyPhone = it[1]
                tv_passenger.text = if (it[0].isBlank()) it[1] else it[0]
            }
        })

        fab_my_location.setOnClickListener {
            // The flag is set before the move so the activity may replace the start point when the
            // camera settles.
            mainActivity.allowChangeStart = true
            mainActivity.moveToMyLocation()
        }

        mainActivity.onCameraChangeStart = {
            tv_from_where.text = "正在获取位置"
            centerMark.apply {
                // The Lottie animation is split at progress 0.04: the first slice plays while the
                // camera moves, and the remainder plays on finish.
                setMinAndMaxProgress(0f, 0.04f)
                playAnimation()
            }
        }

        mainActivity.onCameraChangeFinish = {
            centerMark.apply {
                setMinAndMaxProgress(0.04f, 1f)
                playAnimation()
            }
        }

        // Only a change of the panel's top edge is forwarded, with the new top, so the map can
        // re-centre on the visible area.
        bottom_view.addOnLayoutChangeListener { _, _, top, _, _, _, oldTop, _, _ ->
            if (oldTop != top) {
                mainActivity.resetMapCenter(top)
            }
        }

        tv_from_where.setOnClickListenerWithDelay {
            val intent = Intent(activity, SelectAddActivity::class.java).apply {
                putExtra("request_type", SelectAddActivity.TYPE_SELECT_START)
                putExtra("start_poi_info", mainActivity.startPoiInfo)
            }
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_START)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        btn_police.setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), SecurityCenterActivity::class.java, arrayOf())
        }

        tv_to_where.setOnClickListenerWithDelay {
            // When the second time tab is selected, an end point cannot be chosen before a
            // reservation time.
            if (slide_tab.selectedTabPosition == 1 && reservationTime == null) {
                myToast("请选择预约时间")
                return@setOnClickListenerWithDelay
            }
            val intent = Intent(activity, IntercitySelectAddActivity::class.java).apply {
                putExtra("start_poi_info", mainActivity.startPoiInfo)
                putExtra("flag", IntercitySelectAddActivity.FLAG_INTERCITY)
            }
            activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_END)
            activity?.overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        viewModel.useCarTimeType.observe(this,
            {
                // The visibility checks keep a repeated value from starting another transition.
                // `btn_time` is shown only for time type 1.
                if (it == 0 && btn_time.visibility == View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(root_view)
                    btn_time.visibility = View.GONE
                } else if (it == 1 && btn_time.visibility == View.GONE) {
                    TransitionManager.beginDelayedTransition(root_view)
                    btn_time.visibility = View.VISIBLE
                }
            })

        // The tabs are rebuilt on every result. An empty or null list leaves only the first title,
        // so chartered cannot be chosen.
        viewModel.carTypesData.observe(this,
            {
                if (tab_layout.tabCount > 0) tab_layout.removeAllTabs()
                if (it.isNullOrEmpty()) {
                    tab_layout.addTab(tab_layout.newTab().apply {
                        text = useCarTypeTitles[0]
                    })
                    return@observe
                }
                useCarTypeTitles.forEach {
                    tab_layout.addTab(tab_layout.newTab().apply {
                        text = it
                    })
                }

                if (!charteredCarTypes.isNullOrEmpty()) charteredCarTypes.clear()
                charteredCarTypes.addAll(it)
                // The list is non-empty here because of the early return above. A null id on the
                // first type would still throw.
                firstCharteredCarId = charteredCarTypes[0].id!!

                // The adapter is refreshed in place only when the second tab is already selected.
                // Otherwise it picks up the list on the next tab selection.
                if (tab_layout.selectedTabPosition == 1) carTypesAdapter.setNewDiffData(object : BaseQuickDiffCallback<CarTypeModel>(it) {
                    override fun areItemsTheSame(oldItem: CarTypeModel, newItem: CarTypeModel): Boolean = oldItem == newItem

                    override fun areContentsTheSame(oldItem: CarTypeModel, newItem: CarTypeModel): Boolean = oldItem == newItem
                })
            })

        slide_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position becomes the time type (0 or 1) that the `useCarTimeType`
                // observer and the end-point logic read.
                viewModel.setUseCarTimeType(tab?.position!!)
            }
        })

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.run {
                    // Each tab swaps the adapter's list and clears its selection. It then
                    // re-estimates only when an end point exists, relying on a start point being
                    // set whenever an end point is.
                    when (position) {
                        0 -> {
                            carTypesAdapter.apply {
                                resetSelectedPosition()
                                setNewData(carpoolCarTypes)
                            }

                            if (mainActivity.endPoiInfo != null) {

                                showProgress(true)

                                val startPoiInfo = mainActivity.startPoiInfo!!
                                val endPoiInfo = mainActivity.endPoiInfo!!

                                useCarType = 1
                                carTypeId = null
                                viewModel.estimateIntercityPrice(startPoiInfo.point.toBD09(),
                                    endPoiInfo.point.toBD09(),
                                    1,
                                    1,
                                    count = passengerNum)
                            }
                        }
                        1 -> {
                            carTypesAdapter.apply {
                                resetSelectedPosition()
                                setNewData(charteredCarTypes)
                            }

                            if (mainActivity.endPoiInfo != null) {

                                showProgress(true)

                                val startPoiInfo = mainActivity.startPoiInfo!!
                                val endPoiInfo = mainActivity.endPoiInfo!!

                                useCarType = 2
                                // The second tab defaults to the first chartered type. Its
                                // estimate sends that id instead of a passenger count.
                                carTypeId = firstCharteredCarId

                                viewModel.estimateIntercityPrice(startPoiInfo.point.toBD09(),
                                    endPoiInfo.point.toBD09(),
                                    2,
                                    1,
                                    firstCharteredCarId)
                            }
                        }
                    }
                }

                TransitionManager.beginDelayedTransition(fl_options, Fade())
                // The passenger count selector applies only to the first tab.
                tv_person_num.visibility = if (tab?.position == 0) View.VISIBLE else View.GONE
            }
        })

        tv_passenger.setOnClickListener {
            activity?.startActivityForResult<SelectPassengerActivity>(MainActivity.REQUEST_CODE_PASSENGER)
        }

        tv_person_num.setOnClickListener {
            PersonNumDialog.newInstance().show(this.childFragmentManager,"")
        }

        viewModel.personData.observe(this,{
            // For example, 2 adults, 1 child and 0 infants give 3, shown as "3人". The count also
            // resets the choice to type 1 even if the second tab is selected.
            val num = it.adultNum + it.childrenNum + it.infantNum
            passengerNum = num
            tv_person_num.text = "$num" + "人"

            // The count re-estimates straight away, once both points are set.
            val startPoiInfo = mainActivity.startPoiInfo ?: return@observe
            val endPoiInfo = mainActivity.endPoiInfo ?: return@observe
            showProgress(true)

            useCarType = 1
            carTypeId = null
            viewModel.estimateIntercityPrice(startPoiInfo.point.toBD09(),
                endPoiInfo.point.toBD09(),
                1,
                1,
                count = num)
        })

        btn_call.setOnClickListener {
            // Disabled until the order observer reports back, so repeated taps cannot send
            // duplicate orders. Both points are force-unwrapped and must already be chosen.
            it.isEnabled = false
            val type = if (slide_tab.selectedTabPosition == 1) 1 else 0
            orderViewModel.createIntercityOrder(mainActivity.startPoiInfo!!,
                mainActivity.endPoiInfo!!,
                if (type == 1) reservationTime else null,
                sharedPreferences.phone,
                proxyName,
                proxyPhone,
                useCarType,
                1,
                carTypeId,
                passengerNum)
        }

        btn_time.setOnClickListener(timeButtonClickListener())
    }

    /**
     * Carpool offers no car type to choose, as in ScenicLineFragment.
     */
    private fun createCarpoolCarTypes(): List<CarTypeModel> = arrayListOf()

    /**
     * The car type list: a tap selects the type, and a chartered type is priced again.
     */
    private fun createCarTypesAdapter() = CarTypesAdapter().apply {
        // Binding happens inside the lazy initializer. Every later use shares this one
        // RecyclerView binding.
        bindToRecyclerView(rv_car_types)
        setOnItemClickListener { _, _, position ->
            selectPosition(position)
            // A tap on a carpool entry only moves the selection. Chartered taps store the id and,
            // if both points exist, re-estimate with it.
            if (useCarType != 2) return@setOnItemClickListener
            carTypeId = data[position].id
            val startPoiInfo = mainActivity.startPoiInfo ?: return@setOnItemClickListener
            val endPoiInfo = mainActivity.endPoiInfo ?: return@setOnItemClickListener
            showProgress(true)
            viewModel.estimateIntercityPrice(startPoiInfo.point.toBD09(), endPoiInfo.point.toBD09(), 2, 1, carTypeId)
        }
    }

    /**
     * An OrderGeneratedModel opens the trip, a String is an error code: both as JTaxiOrderObserver.
     */
    private fun toOrderDetailActivity(result: Any) = JTaxiOrderObserver(this).onChanged(result)

    /**
     * Picks the reservation time, as the other taxi fragments do.
     */
    private fun timeButtonClickListener() = View.OnClickListener {
        DatePickerDialog().apply {
            setOnSelectedListener {
                // `%<` reuses the same Date. The button shows date and minutes, while the stored
                // value also carries seconds.
                this@JTaxiFragment.btn_time.findViewById<TextView>(R.id.tv_time).text = String.format("%tF %<tR", it.time)
                reservationTime = String.format("%tF %<tT", it.time)
            }
        }.show(childFragmentManager, null)
    }

    /**
     * The price is made INVISIBLE rather than GONE, so the label keeps its space while the spinner
     * shows.
     */
    private fun showProgress(isShow: Boolean) {
        pb_price_loading.visibility = if (isShow) View.VISIBLE else View.GONE
        tv_price.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
    }
}
