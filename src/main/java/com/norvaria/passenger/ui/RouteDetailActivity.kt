/*
 * Shows one route handed over through the intent and lets the passenger book seats on it, either
 * in shared mode with a chosen seat count or in exclusive mode with the whole car. initView copies
 * the route's unit prices into fields, fills the views and wires the listeners. The seat adapter
 * and the mode radio group both write seatNum. The observer on seatNum redraws every fee line and
 * the total. The join button sends routeId, seatNum, the stored phone and the mode through
 * Retrofit, then opens the trip screen with the returned order id or reacts to the error code.
 */
package com.norvaria.passenger.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.transition.TransitionManager
import com.norvaria.passenger.R
import com.norvaria.passenger.manager.ToolbarManager
import com.norvaria.passenger.model.JoinJourneyModel
import com.norvaria.passenger.model.RoutesModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.ui.adapter.SeatsAdapter
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.phone
import com.norvaria.passenger.util.sharedPreferences
import com.norvaria.passenger.util.myToast
import com.quabenix.imageloader.load
import kotlinx.android.synthetic.main.activity_route_detail.*
import kotlin.properties.Delegates
import org.jetbrains.anko.alert
import org.jetbrains.anko.append
import org.jetbrains.anko.startActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RouteDetailActivity : AppCompatActivity(), ToolbarManager {

    /**
     * Lazy, so the lookup first runs inside initToolbar, after setContentView has inflated the
     * layout.
     */
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    /**
     * The seatNum observer reads this flag, so the radio listener sets it before assigning
     * seatNum.
     */
    private var isVip = false
    /**
     * Holds the last count picked in the seat list, because exclusive mode overwrites seatNum with
     * the full capacity and shared mode must restore the earlier choice.
     */
    private var seatTemp: Int = 0
    /**
     * The observer runs on every assignment, even when the value is unchanged. In shared mode each
     * line is unit price times count, so a mileage price of 12.5 with 3 seats shows "12.5 x 3 =
     * 37.50元". In exclusive mode the five vip prices are shown as they are, without multiplying.
     */
    var seatNum by Delegates.observable(0) { _, _, new ->
        if (isVip) {
            tv_milestone_fee.text = "${String.format("%.2f", vipMillstonePrice)}元"
            tv_transfer_fee.text = "${String.format("%.2f", vipTransferPrice)}元"
            tv_stop_fee.text = "${String.format("%.2f", vipStopPrice)}元"
            tv_road_fee.text = "${String.format("%.2f", vipRoadPrice)}元"
            tv_insurance_fee.text = "${String.format("%.2f", vipInsurancePrice)}元"
        } else {
            tv_milestone_fee.text =
                "$singleMileagePrice x $new = ${String.format("%.2f", singleMileagePrice * new)}元"
            tv_transfer_fee.text =
                "$singleTransferPrice x $new = ${String.format("%.2f", singleTransferPrice * new)}元"
            tv_stop_fee.text =
                "$singleStopPrice x $new = ${String.format("%.2f", singleStopPrice * new)}元"
            tv_road_fee.text =
                "$singleRoadPrice x $new = ${String.format("%.2f", singleRoadPrice * new)}元"
            tv_insurance_fee.text =
                "$singleInsurancePrice x $new = ${String.format("%.2f", singleInsurancePrice * new)}元"
        }
        // The total is either the sum of the five vip prices or new times the sum of the single
        // prices, so single prices summing to 20.0 with 2 seats give 40.00. The number gets 22dp,
        // accent-coloured serif styling, and the unit is appended plain after it.
        tv_final_fee.text = SpannableStringBuilder().apply {
            append(
                String.format(
                    "%.2f",
                    if (isVip) vipMillstonePrice + vipTransferPrice + vipStopPrice + vipRoadPrice + vipInsurancePrice
                    else new * (singleMileagePrice + singleTransferPrice + singleStopPrice + singleRoadPrice + singleInsurancePrice)
                ),
                AbsoluteSizeSpan(22, true), ForegroundColorSpan(color(R.color.colorAccent)),
                TypefaceSpan("serif")
            )
            append("元")
        }
    }
        /**
         * Only this activity can change the count, so every change goes through the observer
         * above.
         */
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)
        // The back action calls onBackPressed, which also suppresses the exit animation.
        initToolbar(this, "座位预定") {
            onBackPressed()
        }
        initView()
    }


    /**
     * Set once in initView and read later by the radio, adapter and join listeners.
     */
    private lateinit var routeInfo: RoutesModel
    /**
     * Copies read by the seatNum observer. They stay 0 until initView assigns them, which it does
     * before the seat list makes its first selection.
     */
    private var singleMileagePrice = 0f
    private var singleTransferPrice = 0f
    private var singleStopPrice = 0f
    private var singleRoadPrice = 0f
    private var singleInsurancePrice = 0f
    private var vipMillstonePrice = 0f
    private var vipTransferPrice = 0f
    private var vipStopPrice = 0f
    private var vipRoadPrice = 0f
    private var vipInsurancePrice = 0f

    private fun initView() {
        // The caller must put a RoutesModel under ROUTE_INFO.
        routeInfo = intent.getParcelableExtra(ROUTE_INFO)
        singleMileagePrice = routeInfo.singleMileagePrice
        singleTransferPrice = routeInfo.singleTransferPrice
        singleStopPrice = routeInfo.singleStopPrice
        singleRoadPrice = routeInfo.singleRoadPrice
        singleInsurancePrice = routeInfo.singleInsurancePrice
        vipMillstonePrice = routeInfo.vipMillstonePrice
        vipTransferPrice = routeInfo.vipTransferPrice
        vipStopPrice = routeInfo.vipStopPrice
        vipRoadPrice = routeInfo.vipRoadPrice
        vipInsurancePrice = routeInfo.vipInsurancePrice


        // Only the second appended segment carries the ClickableSpan, so only that part opens
        // BrowserActivity with the "url" extra.
        tv_agreement.text = SpannableStringBuilder().apply {
            append("订座代表已同意")
            append("示例平台拼车协议", UnderlineSpan(), ForegroundColorSpan(Color.BLUE),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity<BrowserActivity>("url" to "http://api.example:8081/help/serviceAgreement.html")
                    }

                    // Styling comes from the other spans only
                    override fun updateDrawState(ds: TextPaint) {
                    }
                })
        }
        // Without this movement method the ClickableSpan never receives taps.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        iv_avatar.load(routeInfo.driverAvatar, true)
        tv_name.text = routeInfo.driverName
        tv_mode.text = "${routeInfo.carBrand} ${routeInfo.carColor}"
        tv_num.text = routeInfo.carNum
        // Drops the last three characters of goTime. A null goTime leaves the text null.
        tv_time.text = routeInfo.goTime?.dropLast(3)
        tv_start.text = routeInfo.startLocation
        tv_end.text = routeInfo.endLocation
        // The per-seat price shown here uses only the single mileage price, not the sum of all
        // five fees.
        tv_price.text = SpannableStringBuilder().apply {
            append("￥")
            append(
                String.format("%.2f", routeInfo.singleMileagePrice),
                AbsoluteSizeSpan(22, true), ForegroundColorSpan(color(R.color.colorAccent)),
                TypefaceSpan("serif")
            )
            append("元/座")
        }
        tv_seat.text =
            SpannableStringBuilder().apply {
                append("剩余")
                // Shows remaining and total seats, e.g. "3/4", with only that part coloured.
                append("${routeInfo.remainingNum}/${routeInfo.seatNum}", ForegroundColorSpan(Color.parseColor("#FF50C5FC")))
                append("座")
            }

        group_price.visibility = View.GONE
        // Both branches set isVip before seatNum, so the observer picks the right pricing.
        rg_mode.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_share -> {
                    isVip = false
                    seatNum = seatTemp
                    // Animates the seat list appearing inside container.
                    TransitionManager.beginDelayedTransition(container)
                    rv_seats.visibility = View.VISIBLE
                }
                R.id.rb_vip -> {
                    // Exclusive mode needs every seat free. With 3 of 4 remaining, the listener
                    // re-checks the share button, which re-enters this listener through the share
                    // branch and restores the shared state.
                    if (routeInfo.remainingNum < routeInfo.seatNum) {
                        rg_mode.check(R.id.rb_share)
                        myToast("剩余座位数量不足，无法选择专享模式")
                    } else {
                        isVip = true
                        // Books the full capacity, so the join request sends routeInfo.seatNum.
                        seatNum = routeInfo.seatNum
                        TransitionManager.beginDelayedTransition(container)
                        rv_seats.visibility = View.GONE
                    }
                }
            }
        }
        // The items run from "1" to remainingNum, e.g. remaining 3 gives "1", "2", "3". The
        // callback writes its Int into both seatNum and seatTemp, keeping the fees and the
        // shared-mode fallback in step.
        SeatsAdapter((1..routeInfo.remainingNum).map { it.toString() }) {
            seatNum = it
            seatTemp = it
        }.apply {
            rv_seats.adapter = this
            setOnItemClickListener { _, _, position ->
                selectPosition(position)
            }
            // Starts with the first item selected.
            selectPosition(0)
        }

        btn_join.setOnClickListener {
            val phone = sharedPreferences.phone
            // 1 = shared ride, 2 = exclusive ride
            val mode = if (rg_mode.checkedRadioButtonId == R.id.rb_share) 1 else 2
            // Builds a Retrofit service on each click, using the shared HttpFactory client and a
            // Gson converter. The seat count sent is whatever seatNum holds at the moment of the
            // click.
            Retrofit.Builder()
                .baseUrl("https://api.example:8081/server/mobile/")
                .client(HttpFactory.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)
                .joinJourney(routeInfo.routeId, seatNum, phone!!, mode)
                .enqueue(object : CommonCallback<JoinJourneyModel> {
                    // finish removes this screen, so going back from the trip screen skips the
                    // booking form.
                    override fun onSuccess(data: JoinJourneyModel?) {
                        startActivity<TripActivity>("order_id" to data?.id!!)
                        finish()
                    }

                    override fun onFailure(code: String?, message: String?) {
                        // Code "01" offers a dialog leading to OrderActivity, while "03", "05" and
                        // "06" only show a toast. Any other code, or a null one, is ignored.
                        when (code) {
                            "01" -> {
                                alert("您有订单尚未处理，\n请完成后再进行叫车。") {
                                    positiveButton("查看订单") {
                                        startActivity<OrderActivity>()
                                    }
                                    negativeButton("取消") {
                                    }
                                }.show()
                            }
                            "03" -> {
                                myToast("剩余座位数量不足")
                            }
                            "05" -> {
                                myToast("司机已取消行程，请重新选择")
                            }
                            "06" -> {
                                myToast("无法加入自己的行程")
                            }
                        }
                    }
                })
        }
    }

    companion object {

        /**
         * Intent extra key under which callers pass the RoutesModel.
         */
        const val ROUTE_INFO = "route_info"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so that the activity's closing transition uses no animation.
        overridePendingTransition(0, 0)
    }

}
