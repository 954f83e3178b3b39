/*
 * Shows one trip from an order id: the view model's order LiveData drives showOrder, which
 * refreshes the driver panel on every answer but redraws the state, buttons, timers and tracking
 * only when the status changes. While the status is 3, 31 or 4 it subscribes to the driver's
 * latest track. Each track point moves the car marker through showDriverAt and queries a new drive
 * route, and addPolyLineOverlay draws that route. The order, status, timer, markers and tracking
 * flag are shared between these paths, and onDestroy stops the timer, the tracking and the media.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import cn.jpush.im.android.api.model.Conversation
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.route.DrivePath
import com.norvaria.passenger.R
import com.norvaria.passenger.livedata.SelectedConversation
import com.norvaria.passenger.manager.MediaPlayerManager
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.util.color
import com.norvaria.passenger.util.convert2Gcj02LatLng
import com.norvaria.passenger.util.convert2LatLng
import com.norvaria.passenger.util.convertToKilometre
import com.norvaria.passenger.util.setOnClickListenerWithDelay
import com.norvaria.passenger.viewmodel.TripViewModel
import com.quabenix.imageloader.load
import java.util.Timer
import org.jetbrains.anko.startActivity

/**
 * The trip in progress: polls the order, follows it by its status, shows the driver and the route,
 * and opens cancel, pay, evaluate and the chat with the driver.
 */
class TripActivity : BaseActivity<TripViewModel>(), MediaPlayerManager {

    override val layoutResID: Int
        get() = R.layout.activity_trip

    override val mp by lazy(MediaPlayerFactory)
    /**
     * Kept as Lazy objects rather than delegates so showOrder can ask isInitialized() and dismiss
     * a dialog only if it was ever created, instead of building one just to close it.
     */
    private val requestDialog = lazy(RequestDialogFactory(this))
    private val progress = lazy(ProgressFactory(this))
    private val payProgress = lazy(PayProgressFactory(this))
    private val customTextureList by lazy(CustomTextureListFactory)

    /**
     * Read by addPolyLineOverlay for the subtitle: duration is divided by 60 and raised by one, so
     * 300 gives 300 / 60 + 1 = 6 and 120 gives 3, meaning an exact multiple still gains one.
     */
    var distance: Int = 0
    var duration: Int = 0
    /**
     * Set from the order's bookType, or 0 when it is absent, and passed to CancelOrderActivity;
     * type 5 changes the title for status 3.
     */
    var currentOrderType: Int = 0

    private var order: OrderModel? = null
    /**
     * Null until the first order arrives, so the first answer always differs from it at the status
     * check and builds the whole screen.
     */
    private var status: Int? = null
    /**
     * At most one countdown runs: showOrder cancels the old timer on every status change before a
     * status 1 or 31 branch schedules a new one.
     */
    private var timer: Timer? = null
    private var routeLine: Polyline? = null
    private var driverMarker: Marker? = null
    /**
     * Non-null once the start and end markers are placed, which limits the markers and the first
     * route query to a single time.
     */
    private var startMarker: Marker? = null
    /**
     * True while a track subscription exists, so repeated polls in a tracking status do not
     * subscribe twice.
     */
    private var tracking = false

    override fun initUI() {
        bindMap(R.id.map_view)
        // Without an order id there is nothing to show, so the activity closes.
        val orderId = intent.getStringExtra("order_id") ?: return finish()
        // shown until the order's first answer
        requestDialog.value
        // Null answers are dropped, so the screen keeps its last state.
        viewModel.getOrderById(orderId).observe(this, Observer { it?.let { showOrder(it) } })
        viewModel.driveRouteData.observe(this, InitUiObserver(this))

        findViewById<View>(R.id.btn_cancel).setOnClickListenerWithDelay {
            order?.order?.let {
                startActivity<CancelOrderActivity>(CancelOrderActivity.ORDER_ID to it.id,
                    CancelOrderActivity.DRIVER_ID to it.ownerId, CancelOrderActivity.ORDER_TYPE to currentOrderType)
            }
        }
        findViewById<View>(R.id.btn_pay).setOnClickListenerWithDelay {
            order?.order?.let {
                startActivityForResult(Intent(this, PayActivity::class.java).putExtra(PayActivity.ORDER_INFO, it), REQUEST_PAY)
            }
        }
        findViewById<View>(R.id.btn_evaluate).setOnClickListenerWithDelay {
            // Uses the id from the intent, so it works even before the order has loaded; status 6
            // or 8 opens PAGE_EVALUATE and any other status opens PAGE_EVALUATED.
            startActivity<EvaluateActivity>(EvaluateActivity.ORDER_ID to orderId, EvaluateActivity.PAGE to
                    if (status == 6 || status == 8) EvaluateActivity.PAGE_EVALUATE else EvaluateActivity.PAGE_EVALUATED)
        }
        findViewById<View>(R.id.btn_chat).setOnClickListenerWithDelay { openChat(orderId) }
        findViewById<View>(R.id.btn_police).setOnClickListener { startActivity<SecurityCenterActivity>() }
    }

    private fun showOrder(model: OrderModel) {
        // Checked so that a poll never creates the dialog just to dismiss it.
        if (requestDialog.isInitialized()) requestDialog.value.dismiss()
        // An answer without an order is ignored entirely, leaving order and status as they were.
        val netOrder = model.order ?: return
        order = model
        currentOrderType = netOrder.bookType ?: 0
        // Runs before the status check, so the driver details update on every answer even when the
        // status is unchanged.
        showDriver(model)
        // Everything below runs only on a status change, which keeps timers, dialogs and buttons
        // from being reset on each poll.
        if (status == netOrder.status) return
        status = netOrder.status

        timer?.cancel()
        timer = null
        if (progress.isInitialized()) progress.value.dismiss()
        // The payment wait stays up while the status is still 0 or 5 and closes on any other
        // status.
        if (payProgress.isInitialized() && status != 0 && status != 5) payProgress.value.dismiss()
        val title = findViewById<TextView>(R.id.tv_state_title)
        val subtitle = findViewById<TextView>(R.id.tv_state_subtitle)
        subtitle.text = ""
        // Button visibility is rebuilt from scratch for each status; for example, status 31 shows
        // only cancel, and status 5 shows pay and the price.
        findViewById<View>(R.id.btn_cancel).visibility = if (status in listOf(1, 3, 31)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_pay).visibility = if (status == 0 || status == 5) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_evaluate).visibility = if (status in listOf(6, 7, 8, 9)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_price).apply {
            visibility = if (status in listOf(0, 5, 6, 7, 8, 9)) View.VISIBLE else View.GONE
            text = "￥${netOrder.totalFee}"
        }
        when (status) {
            1 -> {
                title.text = "正在为您寻找司机"
                // Starts at once and repeats every 1000 ms, given the order's remainingTime.
                timer = Timer().apply { schedule(WaitingTimerTask(this@TripActivity, netOrder.remainingTime), 0, 1000) }
            }
            3 -> title.text = if (currentOrderType == 5) "等待上车" else "司机正在赶来"
            31 -> {
                title.text = "司机已到达上车点"
                timer = Timer().apply { schedule(ReachedStartTimerTask(this@TripActivity, netOrder.arrivedTime), 0, 1000) }
            }
            4 -> title.text = "行程中"
            // The progress dialog shown here stays until the next status change dismisses it.
            42, 51 -> {
                title.text = "司机正在确认费用"
                progress.value.show()
            }
            0, 5 -> title.text = "待支付"
            6, 8 -> title.text = "待评价"
            7, 9 -> title.text = "已完成"
            2 -> title.text = "订单已关闭"
        }

        // Tracking starts only once an ownerId is known; a poll without one leaves tracking off
        // until a later poll brings it.
        if (status in listOf(3, 31, 4)) {
            if (!tracking && netOrder.ownerId != null) {
                tracking = true
                viewModel.listenLatestTrack(netOrder.ownerId).observe(this, Observer { it?.carLoc?.let { loc -> showDriverAt(loc, it.carLastDirection) } })
            }
        } else if (tracking) {
            tracking = false
            viewModel.stopGetLatestTrack()
        }
        // Needs both points; until both are present, each status change tries again.
        if (startMarker == null && netOrder.startPoint != null && netOrder.endPoint != null) {
            // Order points are converted to GCJ-02 before they are used on the map.
            val start = netOrder.startPoint.convert2Gcj02LatLng()
            val end = netOrder.endPoint.convert2Gcj02LatLng()
            startMarker = map?.addMarker(MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_point)))
            map?.addMarker(MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end_point)))
            viewModel.queryDriveRoute(start, end)
        }
    }

    private fun showDriver(model: OrderModel) {
        val user = model.user
        findViewById<View>(R.id.ll_driver).visibility = if (user?.ownerphone == null) View.GONE else View.VISIBLE
        if (user?.ownerphone == null) return
        findViewById<ImageView>(R.id.iv_avatar).load(user.ownerhead, true, R.drawable.ic_avatar_default)
        findViewById<TextView>(R.id.tv_driver_name).text = user.ownername
        findViewById<TextView>(R.id.tv_car_num).text = user.carnum
        findViewById<TextView>(R.id.tv_car_info).text = "${user.carcolor ?: ""} ${user.seable ?: ""}"
        findViewById<View>(R.id.btn_call).setOnClickListener(CallPhoneClickListener(user, this, model))
    }

    /**
     * Moves the driver's car to the last point of carLoc (BD-09 points joined by "-"), and routes
     * from there to the start while the driver comes, or to the end during the trip.
     */
    private fun showDriverAt(carLoc: String, direction: String?) {
        val netOrder = order?.order ?: return
        // Takes the last non-blank piece, so "p1-p2-" uses p2; an empty or blank string returns
        // without moving anything.
        val point = carLoc.split("-").lastOrNull { it.isNotBlank() }?.convert2Gcj02LatLng() ?: return
        // The car marker is created on the first point and reused afterwards; with no map the
        // method returns.
        val marker = driverMarker ?: map?.addMarker(MarkerOptions().anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car))) ?: return
        driverMarker = marker
        marker.position = point
        // A missing or unparsable direction points the car at angle 0.
        marker.rotateAngle = direction?.toFloatOrNull() ?: 0f
        (if (status == 4) netOrder.endPoint else netOrder.startPoint)?.let {
            viewModel.queryDriveRoute(point, it.convert2Gcj02LatLng())
        }
    }

    fun addPolyLineOverlay(path: DrivePath): List<LatLng> {
        // Joins every step's points into one list in step order.
        val points = path.steps.flatMap { step -> step.polyline.map { it.convert2LatLng() } }
        // The previous line is removed first so that only the latest route is drawn.
        routeLine?.remove()
        routeLine = map?.addPolyline(PolylineOptions().addAll(points).width(16f)
            .color(color(R.color.colorAccent)).setCustomTextureList(customTextureList))
        val remaining = "${distance.convertToKilometre()}，约${duration / 60 + 1}分钟"
        // Only statuses 3 and 4 get a subtitle; in any other status, the text cleared on the last
        // status change stays empty.
        when (status) {
            3 -> findViewById<TextView>(R.id.tv_state_subtitle).text = "司机距您$remaining"
            4 -> findViewById<TextView>(R.id.tv_state_subtitle).text = "距终点$remaining"
        }
        return points
    }

    /**
     * ChatActivity reads the conversation's extra as the order id; the driver's chat user is his id.
     */
    private fun openChat(orderId: String) {
        val ownerId = order?.order?.ownerId ?: return
        // If no conversation can be created, nothing opens and SelectedConversation keeps its old
        // value.
        SelectedConversation.value = (Conversation.createSingleConversation(ownerId, "YOUR_JPUSH_APP_KEY") ?: return)
            .apply { updateConversationExtra(orderId) }
        startActivity<ChatActivity>()
    }

    fun callPhone(num: String) {
        // ACTION_CALL dials without asking the user and needs the CALL_PHONE permission to be
        // granted.
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$num")))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Also hands the request code and grants to the two-argument overload from a supertype.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Paid: wait for the polled order to leave the unpaid states.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) payProgress.value.show()
    }

    override fun onDestroy() {
        // Cancelled so that no countdown task runs after the activity is gone; tracking stops
        // before the media is released.
        timer?.cancel()
        viewModel.stopGetLatestTrack()
        releaseMedia()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_PAY = 1
    }
}
