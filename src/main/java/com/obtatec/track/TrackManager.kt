/*
 * Wraps the Baidu tracing SDK in one process-wide instance. `init` builds the `Trace` and
 * `LBSTraceClient`, and `startGather` and `stopGather` start and stop the trace service. The
 * shared `traceListener` answers those calls: it starts gathering and registers a screen and GPS
 * broadcast receiver, or it unregisters that receiver. Two self-repeating jobs on
 * `realTimeHandler` poll one entity's latest point and search for entities around a centre point.
 * Query answers come back through listener objects and reach Kotlin lambdas stored in fields, so
 * each start or query call stores its lambda before sending the request. `init` must run before
 * every other call, because `mTrace` and `mTraceClient` are lateinit.
 */
package com.obtatec.track

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.PowerManager
import com.baidu.trace.LBSTraceClient
import com.baidu.trace.Trace
import com.baidu.trace.api.entity.AroundSearchRequest
import com.baidu.trace.api.entity.AroundSearchResponse
import com.baidu.trace.api.entity.EntityInfo
import com.baidu.trace.api.entity.EntityListResponse
import com.baidu.trace.api.entity.FilterCondition
import com.baidu.trace.api.entity.LocRequest
import com.baidu.trace.api.entity.OnEntityListener
import com.baidu.trace.api.fence.MonitoredAction
import com.baidu.trace.api.track.DistanceRequest
import com.baidu.trace.api.track.DistanceResponse
import com.baidu.trace.api.track.HistoryTrackRequest
import com.baidu.trace.api.track.HistoryTrackResponse
import com.baidu.trace.api.track.LatestPointRequest
import com.baidu.trace.api.track.LatestPointResponse
import com.baidu.trace.api.track.OnTrackListener
import com.baidu.trace.api.track.SupplementMode
import com.baidu.trace.model.CoordType
import com.baidu.trace.model.LatLng
import com.baidu.trace.model.LocationMode
import com.baidu.trace.model.OnCustomAttributeListener
import com.baidu.trace.model.OnTraceListener
import com.baidu.trace.model.ProcessOption
import com.baidu.trace.model.PushMessage
import com.baidu.trace.model.SortType
import com.baidu.trace.model.TraceLocation
import com.baidu.trace.model.TransportMode
import com.obtatec.track.utils.CommonUtil
import org.jetbrains.anko.powerManager
import org.jetbrains.anko.runOnUiThread
import java.util.concurrent.atomic.AtomicInteger

/**
 * The private constructor leaves the companion's lazy `instance` as the only way to get a manager.
 */
class TrackManager private constructor() {

    /**
     * Set by `init` and used for receiver registration and `runOnUiThread`; before `init` it is
     * null and the `!!` uses throw.
     */
    private var context: Context? = null
    /**
     * Copied into the `Trace` and into every request this class builds.
     */
    private var serviceId: Long = 75978
    private lateinit var mTrace: Trace
    /**
     * The no-argument `Handler` binds to the Looper of the thread that first reads `instance`, so
     * that thread needs a Looper; all polling runnables run there.
     */
    private val realTimeHandler = Handler()
    private var entityName: String? = null
    private var notifyId = 0
    private var trackReceiver: TrackReceiver? = null
    /**
     * Shared guard for `registerReceiver` and `unregisterPowerReceiver`, so repeated start or stop
     * callbacks register or unregister at most once.
     */
    private var isRegisterReceiver = false
    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var mTraceClient: LBSTraceClient
    /**
     * Only the most recently started around-search runnable is kept, and `stopAroundEntiry`
     * removes only that one.
     */
    private var aroundEntityRunnable: Runnable? = null


    /**
     * Receives the service lifecycle callbacks. `startGather` and `stopGather` pass it to the
     * client, so start and stop results arrive here.
     */
    private var traceListener: OnTraceListener = object : OnTraceListener {

        /**
         * 绑定服务回调接口
         *
         * @param errorNo
         *            状态码
         * @param message
         *            错误信息
         */
        override fun onBindServiceCallback(errorNo: Int, message: String) {

        }

        /**
         * 开启服务回调接口
         *
         * @param errorNo
         *            状态码
         * @param message
         *            错误信息
         */
        override fun onStartTraceCallback(errorNo: Int, message: String?) {

            // Error 0, and any code from 10003 up, takes this branch. Gathering is started with
            // this same listener, so its result comes back to `onStartGatherCallback` below.
            if (errorNo == 0 || errorNo >= 10003) {
                // 开启服务成功后，需要调用startGather()方法，采集鹰眼服务的地理位置
                mTraceClient.startGather(this)

                // 注册receiver
                registerReceiver()
            }
        }

        /**
         * 注册屏幕及GPS状态广播接收器，已注册时不重复注册
         */
        private fun registerReceiver() {
            // The flag lives in this object, so a new process starts unregistered. It keeps a second
            // start from registering the receiver twice.
            if (isRegisterReceiver) {
                return
            }

            // The wake lock is created once and reused by every later registration.
            if (wakeLock == null) {
                wakeLock = context!!.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload")
            }

            if (trackReceiver == null) {
                trackReceiver = TrackReceiver(wakeLock)
            }

            // One filter covers screen off, screen on, user present and the SDK's GPS status
            // action, so a single receiver handles all four.
            val filter = IntentFilter()
            filter.addAction("android.intent.action.SCREEN_OFF")
            filter.addAction("android.intent.action.SCREEN_ON")
            filter.addAction("android.intent.action.USER_PRESENT")
            filter.addAction("com.baidu.trace.action.GPS_STATUS")
            context?.registerReceiver(trackReceiver, filter)

            isRegisterReceiver = true
        }

        /**
         * 停止服务回调接口
         *
         * @param errorNo
         *            状态码
         * @param message
         *            错误信息
         */
        override fun onStopTraceCallback(errorNo: Int, message: String?) {

            // Only codes 0 and 11004 unregister the receiver; any other stop result leaves it
            // registered.
            if (errorNo == 0 || errorNo == 11004) {
                // 注销receiver
                unregisterPowerReceiver()
            }
        }

        /**
         * 注销广播接收器，未注册时不做处理
         */
        private fun unregisterPowerReceiver() {
            if (!isRegisterReceiver) {
                return
            }

            // A null `trackReceiver` still clears the flag, so the next start registers again.
            if (trackReceiver != null) {
                context!!.unregisterReceiver(trackReceiver)
            }

            isRegisterReceiver = false
        }

        /**
         * 开启采集地理位置回调接口
         *
         * @param errorNo
         *            状态码
         * @param message
         *            错误信息
         */
        override fun onStartGatherCallback(errorNo: Int, message: String?) {
            // If `trackCallback` is null, the gather result is dropped.
            trackCallback?.onStartGather(errorNo, message)
        }

        /**
         * 停止采集地理位置回调接口
         *
         * @param errorNo
         *            状态码
         * @param message
         *            错误信息
         */
        override fun onStopGatherCallback(errorNo: Int, message: String?) {
            trackCallback?.onStopGather(errorNo, message)
        }

        /**
         * 推送回调接口，0x03、0x04为围栏报警消息
         *
         * @param messageType
         *            消息类型
         * @param pushMessage
         * message
         */
        override fun onPushCallback(messageType: Byte, pushMessage: PushMessage?) {

            // Because the condition is negated, this branch runs only for message types 0x03 and
            // 0x04.
            if (!(messageType < 0x03 || messageType > 0x04)) {

                if (null == pushMessage) {
                    return
                }

                val fenceAlarmPushInfo = pushMessage.fenceAlarmPushInfo ?: return

                val alarmPushInfo = StringBuffer()
                // The point time is multiplied by 1000, so `locTime` is treated as seconds and
                // `getHMS` receives milliseconds.
                alarmPushInfo.append("您于")
                        .append(CommonUtil.getHMS(fenceAlarmPushInfo.currentPoint.locTime * 1000))
                        .append(if (fenceAlarmPushInfo.monitoredAction == MonitoredAction.enter) "进入" else "离开")
                        .append(if (messageType.toInt() == 0x03) "云端" else "本地")
                        .append("围栏：")
                        .append(fenceAlarmPushInfo.fenceName)
            }
        }

        /**
         * 初始化BOS完成回调
         *
         * @param status
         * 状态码
         * @param message
         * 相应消息
         */
        override fun onInitBOSCallback(status: Int, message: String?) {

        }
    }

    /**
     * 自定义属性监听器
     */
    private val customAttributeListener = object : OnCustomAttributeListener {

        /**
         * @param locTime 轨迹点的定位时间
         * @return 返回带有track_id的轨迹自定义属性列表
         */
        override fun onTrackAttributeCallback(locTime: Long): MutableMap<String, String?>? {
            // Every point gets the current `trackId` under `track_id`. The `trackId` setter
            // installs this listener only while the id is non-null.
            return mutableMapOf("track_id" to trackId)
        }

        override fun onTrackAttributeCallback(): MutableMap<String, String>? {
            return null
        }
    }

    /**
     * Shared by the latest-point, history and distance queries; each query routes to its own
     * callback here.
     */
    private val trackListener = object : OnTrackListener() {
        /**
         * 查询实时位置回调
         *
         * @param queryLatestPointResponse
         * LatestPointResponse
         */
        override fun onLatestPointCallback(queryLatestPointResponse: LatestPointResponse?) {
            // A null response or a non-zero status is dropped silently, so `onLocation` is not
            // called for that poll.
            queryLatestPointResponse ?: return
            if (queryLatestPointResponse.status != 0) {
                return
            }

            val latestPoint = queryLatestPointResponse.latestPoint

            // Rebuilds the point as a `TraceLocation` with a fresh tag and status 0. `height` is
            // truncated to Int, so 12.9 becomes 12, and the time is formatted by `CommonUtil`.
            val location = TraceLocation(
                    getTag(),
                    0,
                    "成功",
                    "",
                    "",
                    "",
                    latestPoint.location.latitude,
                    latestPoint.location.longitude,
                    latestPoint.coordType,
                    latestPoint.radius,
                    latestPoint.direction,
                    latestPoint.speed.toFloat(),
                    latestPoint.height.toInt(),
                    CommonUtil.formatTime(latestPoint.locTime))

            // `onLocation` is lateinit and set by `startRealTimeLoc`. A response arriving before
            // that call throws `UninitializedPropertyAccessException`.
            onLocation(location)
        }


        override fun onHistoryTrackCallback(p0: HistoryTrackResponse?) {
            //历史轨迹回调

        }

        /**
         * 查询里程回调
         *
         * @param queryDistanceResponse
         * DistanceResponse
         */
        override fun onDistanceCallback(queryDistanceResponse: DistanceResponse) {
            // There is only one `onDistanceResponse` field, so with overlapping queries every
            // answer goes to the lambda of the latest `queryDistance` call.
            onDistanceResponse(queryDistanceResponse.distance)
        }
    }

    /**
     * The setter touches `mTraceClient`, so assigning before `init` throws. A non-null id attaches
     * `customAttributeListener`, and null detaches it.
     */
    var trackId: String? = null
        set(value) {
            if (value != null) {
                mTraceClient.setOnCustomAttributeListener(customAttributeListener)
            } else {
                mTraceClient.setOnCustomAttributeListener(null)
            }
            field = value
        }


    /** 获取周边实体的回调监听器  */
    private var entityListener: OnEntityListener = object : OnEntityListener() {
        // Drops points with a non-zero status and points at the zero coordinate. Accepted points
        // are handed to `onLocation` on the UI thread through Anko's `runOnUiThread`.
        override fun onReceiveLocation(location: TraceLocation?) {

            location!!
            if(location.status != 0) return
            if (CommonUtil.isZeroPoint(location.latitude, location.longitude)) return

            context!!.runOnUiThread { onLocation(location) }
        }

        override fun onAroundSearchCallback(status: AroundSearchResponse?) {
            if (status != null) {
                val entities = status.entities
            }
        }

        override fun onEntityListCallback(p0: EntityListResponse?) {

        }
    }

    /**
     * The client is built from the application context, but the passed context itself is stored
     * and later used for receiver registration.
     */
    fun init(context: Context) {
        this.context = context

        mTrace = Trace()
        mTrace.serviceId = serviceId
        mTrace.isNeedObjectStorage = false

        mTraceClient = LBSTraceClient(context.applicationContext)
        mTraceClient.setInterval(2, 10)
        // 设置鹰眼服务回调接口
        mTraceClient.setOnTraceListener(traceListener)
        mTraceClient.setLocationMode(LocationMode.High_Accuracy)
    }


    /**
     * 开启Service
     */
    fun startGather(entityName: String) {
        // The start result reaches `onStartTraceCallback`, which then starts gathering. Gathering
        // therefore begins only after the service reports one of the accepted codes.
        this.entityName = entityName
        mTrace.entityName = entityName

        mTraceClient.startTrace(mTrace, traceListener)
    }

    /**
     * 停止服务
     */
    fun stopGather() {
        mTraceClient.setOnTraceListener(null)
        mTraceClient.stopTrace(mTrace, traceListener)
    }

    /**
     * 启动围绕某个点的实体搜索
     * @param onResult 这个list是围绕中心点的车辆
     */
    fun startAroundEntity(center: LatLng
                          ,interval: Long = 4 * 1000
                          ,radius: Double = 5000.00
                          ,coordTypeInput: CoordType = CoordType.gcj02
                          ,onResult: (List<EntityInfo>) -> Unit) {
        // The first `post` runs a search at once. Each run then re-posts itself `interval` ms
        // later, 4000 by default.
        onAroundEntityResult = onResult
        aroundEntityRunnable = AroundEntityRunnable(interval,center,radius,coordTypeInput)
        realTimeHandler.post(aroundEntityRunnable)
    }

    fun stopAroundEntiry() {
        // Removes only the pending repeat; a search already sent can still answer.
        realTimeHandler.removeCallbacks(aroundEntityRunnable)
    }

    private fun queryAroundEntity(center: LatLng
                                  ,radius: Double
                                  ,coordTypeInput: CoordType) {
        // 周边搜索起始时间
        val activeTime = System.currentTimeMillis() / 1000 - 20
        // entity筛选条件
        val entityFilter = FilterCondition()
        // The filter keeps only entities active in the last 20 seconds. For example, 1,000,500 ms
        // becomes 1000 s after integer division, giving 980.
        entityFilter.activeTime = activeTime
        // The centre uses `coordTypeInput`, but results are requested in bd09ll whatever the input
        // type.
        val aroundSearchRequest = AroundSearchRequest(
                5, serviceId, center,
                radius, coordTypeInput,
                entityFilter, CoordType.bd09ll, 1, 10)

        // The answer arrives at `entityListener.onAroundSearchCallback`.
        mTraceClient.aroundSearchEntity(aroundSearchRequest,entityListener)
    }

    /**
     * Checked by `RealTimeLocRunnable` on each run to decide whether to query and re-post.
     */
    private var isRealTimeRunning = false
    private var realTimeLocRunnable : Runnable? = null
    fun startRealTimeLoc(entityName: String,period: Long = 2000L, onResult: (TraceLocation) -> Unit) {
        // The lambda is stored before the first post, so the first latest-point answer finds it
        // set.
        onLocation = onResult
        isRealTimeRunning = true
        realTimeLocRunnable = RealTimeLocRunnable(entityName,period)
        realTimeHandler.post(realTimeLocRunnable)
    }

    fun stopRealTimeLoc() {
        // Clearing the flag makes a run that is already executing skip its re-post, and
        // `removeCallbacks` drops the pending one.
        isRealTimeRunning = false
        realTimeHandler.removeCallbacks(realTimeLocRunnable)
    }

    /**
     * Tags count up 1, 2, 3 across all requests and built locations. `AtomicInteger` gives each
     * concurrent caller a distinct value.
     */
    private val sequenceGenerator = AtomicInteger()
    private fun getTag(): Int {
        return sequenceGenerator.incrementAndGet()
    }

    /**
     * 查询历史轨迹
     *
     * @param tag
     * 请求标识
     * @param serviceId
     * 服务id
     * @param entityName
     * entity标识
     * @param startTime
     * 开始时间
     * @param endTime
     * 结束时间
     * @param isProcessed
     * 是否开启纠偏(true：开启纠偏 / false关闭纠偏)
     * @param processOption
     * 纠偏选项
     * @param supplementMode
     * 里程补充方式
     * @param sortType
     * 轨迹点排序方式
     * @param coordTypeOutput
     * 返回的坐标类型
     * @param pageSize
     * 分页大小
     * @param pageIndex
     * 分页索引
     */
    fun queryHistoryTrack(tag: Int, serviceId: Long, entityName: String,
                          startTime: Long, endTime: Long, isProcessed: Boolean,
                          processOption: ProcessOption, supplementMode: SupplementMode,
                          sortType: SortType, coordTypeOutput: CoordType,
                          pageSize: Int, pageIndex: Int) {

        // The caller supplies every field, including tag and service id. The answer goes to
        // `trackListener.onHistoryTrackCallback`, which does not use it.
        val request = HistoryTrackRequest(tag, serviceId,
                entityName, startTime, endTime,
                isProcessed, processOption,
                supplementMode, sortType, coordTypeOutput,
                pageSize, pageIndex)

        mTraceClient.queryHistoryTrack(request, trackListener)
    }


    /**
     * Set only by `queryDistance`; `onDistanceCallback` throws if a distance answer arrives before
     * any `queryDistance` call.
     */
    private lateinit var onDistanceResponse : ((Double)->Unit)
    /**
     * 查询里程
     *
     * @param entityName
     * entity标识
     * @param startTime
     * 开始时间(单位：毫秒)
     * @param endTime
     * 结束时间(单位：毫秒)
     */
    fun queryDistance(entityName: String, startTime: Long, endTime: Long
                      , onResult: (Double) -> Unit) {
        onDistanceResponse = onResult

        val tag = getTag()
        val request = DistanceRequest(tag, serviceId,
                entityName)

        // 设置轨迹查询起止时间
        request.startTime = startTime / 1000
        // Milliseconds become whole seconds by integer division, so 1,500 ms gives 1.
        request.endTime = endTime / 1000

        // 设置需要纠偏
        request.isProcessed = true

        // Distance is computed on processed points: denoised, matched to roads, thinned, for
        // driving, with a 50 m accuracy filter.
        val processOption = ProcessOption()
        // 设置需要去噪
        processOption.needDenoise = true
        // 设置需要绑路
        processOption.needMapMatch = true
        // 设置需要抽稀
        processOption.needVacuate = true
        // 设置交通工具类型
        processOption.transportMode = TransportMode.driving
        // 设置精度过滤半径(单位：米)
        processOption.radiusThreshold = 50

        request.processOption = processOption
        // Gaps in the track are filled using the driving supplement mode.
        request.supplementMode = SupplementMode.driving
        mTraceClient.queryDistance(request, trackListener)
    }


    /**
     * 查询实时位置
     *
     * @param entityName
     * entity标识
     */
    private fun getCurrentLocation(entityName: String, listener: OnTrackListener) {

        val tag = getTag()
        // 请求标识
        val request = LatestPointRequest(tag, serviceId, entityName)

        // Only denoising and a 100 m accuracy threshold apply here. The answer goes to
        // `onLatestPointCallback` and from there to `onLocation`.
        val processOption = ProcessOption()
        // 设置需要去噪
        processOption.needDenoise = true
        // 设置定位精度
        processOption.radiusThreshold = 100

        request.processOption = processOption

        mTraceClient.queryLatestPoint(request, listener)
    }

    /**
     * 实时定位任务
     */
    inner class RealTimeLocRunnable(private val entityName: String, private val interval: Long) : Runnable {

        /**
         * Each run sends one query and re-posts itself `interval` ms later, so a 2000 ms period
         * gives about one query every 2 s. Answers arrive asynchronously and are not waited for.
         */
        override fun run() {
            if (isRealTimeRunning) {
                getCurrentLocation(entityName, trackListener)
                realTimeHandler.postDelayed(this, interval)
            }
        }
    }

    inner class AroundEntityRunnable(private val interval: Long
                                     ,private val center: LatLng
                                     ,private val radius: Double
                                     , private val coordTypeInput: CoordType) : Runnable {

        /**
         * This runnable has no running flag, so only `removeCallbacks` in `stopAroundEntiry` stops
         * the cycle.
         */
        override fun run() {
            println("TrackManager.startAroundEntity$center")
            queryAroundEntity(center,radius,coordTypeInput)
            realTimeHandler.postDelayed(this, interval)
        }
    }

    private var onAroundEntityResult:((List<EntityInfo>) -> Unit)? = null
    /**
     * Receives gather start and stop results forwarded from `traceListener`.
     */
    var trackCallback : TrackCallback? = null

    private var isNeedObjectStorage = false

    private var locRequest: LocRequest? = null

    /**
     * Assigned by `startRealTimeLoc`, and read by both the latest-point callback and
     * `entityListener`.
     */
    private lateinit var onLocation : ((TraceLocation) -> Unit)

    companion object {
        // Kotlin's default `lazy` is synchronized, so one manager is created on first access. Its
        // `Handler` binds to that accessing thread's Looper.
        val instance: TrackManager by lazy { TrackManager() }
    }
}
