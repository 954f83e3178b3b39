/*
 * Declares the passenger app's HTTP endpoints for Retrofit. They cover verification-code login,
 * intercity route, car type and price lookup, order creation, status changes and evaluation,
 * profile, balance, payment, coupons, ads and an ID-card check. Every method returns an unexecuted
 * retrofit2.Call, so nothing goes out until the caller runs execute() or enqueue(), and each Call
 * can run only once. Most replies are wrapped in BaseCallModel, but getCode, queryOrderDetail and
 * verifyCard are decoded straight into their own models. Several methods post to the same path and
 * differ only in which fields they send and what defaults those fields take.
 */
package com.norvaria.passenger.network

import com.norvaria.passenger.model.AdModel
import com.norvaria.passenger.model.AddressModel
import com.norvaria.passenger.model.AroundTaxiModel
import com.norvaria.passenger.model.BalanceModel
import com.norvaria.passenger.model.CancelOrderModel
import com.norvaria.passenger.model.CarTypeModel
import com.norvaria.passenger.model.CouponModel
import com.norvaria.passenger.model.IdCardResult
import com.norvaria.passenger.model.IntercityPriceModel
import com.norvaria.passenger.model.JoinJourneyModel
import com.norvaria.passenger.model.LabelModel
import com.norvaria.passenger.model.LatestTrack
import com.norvaria.passenger.model.LoginModel
import com.norvaria.passenger.model.MenuModel
import com.norvaria.passenger.model.NotificationModel
import com.norvaria.passenger.model.OpenedIntercityModel
import com.norvaria.passenger.model.OrderGeneratedModel
import com.norvaria.passenger.model.OrderId
import com.norvaria.passenger.model.OrderModel
import com.norvaria.passenger.model.OrderStateModel
import com.norvaria.passenger.model.OutCityCouponModel
import com.norvaria.passenger.model.PriceModel
import com.norvaria.passenger.model.RoutesModel
import com.norvaria.passenger.model.SimpleOrderModel
import com.norvaria.passenger.model.UseFavorableModel
import com.norvaria.passenger.model.UserModel
import com.norvaria.passenger.model.VerifyCodeModel
import com.norvaria.passenger.model.WechatResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface WebService {

    @FormUrlEncoded
    @POST("user/getIdentifyingCode")
    fun getCode(
        @Field("phone") phone: String,
        @Field("key") key: String
    ): Call<VerifyCodeModel>


    /**
     * Posts phone and code and returns a BaseCallModel carrying LoginModel. Nothing in this
     * interface ties this call to getCode; pairing a phone with the code meant for it is left to
     * the caller. Both fields are non-null, so an empty string is still sent as an empty form
     * value rather than being dropped.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun doLogin(
        @Field("phone") phone: String,
        @Field("code") code: String
    ): Call<BaseCallModel<LoginModel>>


    /**
     * Plain GET with no query or body, so the request carries only the path plus whatever the HTTP
     * client configuration adds. The payload type is Any, so whatever the configured converter
     * builds from the data part comes back untyped and must be cast before use; only the
     * BaseCallModel wrapper is readable without that.
     */
    @GET("cs/receiveRegistMarketing")
    fun getCoupon():
            Call<BaseCallModel<Any>>


    //获取城市服务电话
    @FormUrlEncoded
    @POST("user/getCompanyPhone")
    fun queryServicePhone(
        @Field("regn_name") city: String
    ): Call<BaseCallModel<String>>


    //跨城查询地址
    @FormUrlEncoded
    @POST("transcity/getDriverRouteListsByCity")
    fun queryAddress(
        @Field("city_name") start: String? = null,
        @Field("end_city_name") end: String? = null
    ): Call<BaseCallModel<List<AddressModel>>>

    //跨城查询跨城路线
    @FormUrlEncoded
    @POST("transcity/getDriverRouteLists")
    fun queryRoutes(
        @Field("city_name") startCity: String?,
        @Field("end_city_name") endCity: String?,
        @Field("start_location") startName: String?,
        @Field("end_location") endName: String?,
        @Field("go_time") goTime: String?
    ): Call<BaseCallModel<List<RoutesModel>>>

    //加入跨城行程
    @FormUrlEncoded
    @POST("transcity/passengerChoiceRoute")
    fun joinJourney(
        @Field("order_route_id") routeId: String,
        @Field("seat_num") seats: Int,
        @Field("username") phone: String,
        @Field("cc_usercar_type") type: Int,
        @Field("thank_fee") thankFee: String? = null,
        @Field("remark") remark: String? = null,
        @Field("userType") from: Int = 1
        //乘客1,司机2
    ): Call<BaseCallModel<JoinJourneyModel>>

    //开通跨城默认函数
    @FormUrlEncoded
    @POST("transcity/getEndAreaByStartPoint")
    fun getOpenCities(
        @Field("startPoint") startPoint: String,
        @Field("flag") flag: Int
    ): Call<BaseCallModel<List<OpenedIntercityModel>>>

    //跨城查询车型
    @FormUrlEncoded
    @POST("transcity/routeCarType")
    fun queryAllCarTypes(
        @Field("start_point") startPoint: String,
        @Field("end_point") endPoint: String,
        @Field("flag") falg: Int
    ): Call<BaseCallModel<List<CarTypeModel>>>

    //跨城查询费用函数
    @FormUrlEncoded
    @POST("transcity/futurePricesOrder")
    fun queryIntercityPrice(
        @Field("start_point") from: String,
        @Field("end_point") to: String,
        @Field("cc_usercar_type") userCarType: Int,
        @Field("carTypeId") carTypeId: String? = null,
        @Field("flag") flag: Int,
        @Field("seat_num") passengerNum: Int = 1
    ): Call<BaseCallModel<IntercityPriceModel>>

    //创建跨城行程
    @FormUrlEncoded
    @POST("transcity/sendTransCityOrder")
    fun createIntercityOrder(
        @Field("start_location") start_location: String,
        @Field("start_point") start_point: String,
        @Field("end_location") end_location: String,
        @Field("end_point") end_point: String,
        @Field("username") username: String?,
        @Field("proxy_username") proxy_username: String?,
        @Field("proxy_phone") proxy_phone: String?,
        @Field("go_time") pretime: String?,
        @Field("cc_usercar_type") useCarType: Int,
        @Field("flag") flag: Int,
        @Field("carTypeId") carTypeId: String?,
        @Field("seat_num") passenger_num: Int?,
        @Field("remark") remark: String?,
        @Field("thank_fee") thank_fee: String?,
        @Field("userType") userType: Int = 1

    ): Call<BaseCallModel<OrderGeneratedModel>>

    //创建订单
    @FormUrlEncoded
    @POST("netsendsingle/sendnetarrange")
    fun createOrder(
        @Field("city_name") startCity: String,
        @Field("area_name") startArea: String,
        @Field("end_city_name") endCity: String,
        @Field("end_area_name") endArea: String,
        @Field("start_location") start_location: String,
        @Field("start_point") start_point: String,
        @Field("end_location") end_location: String,
        @Field("end_point") end_point: String,
        @Field("username") username: String?,
        @Field("proxy_username") proxy_username: String?,
        @Field("proxy_phone") proxy_phone: String?,
        @Field("pretype") pretype: String,
        @Field("pretime") pretime: String?,
        @Field("book_type") book_type: Int,
        @Field("car_model") car_model: Int?,
        @Field("passenger_num") passenger_num: Int?,
        @Field("remark") remark: String?,
        @Field("cc_usercar_type") cc_usercar_type: Int?,
        @Field("thank_fee") thank_fee: String?,
        @Field("from_owner_id") driverId: String?,
        @Field("userType") userType: Int = 1

    ): Call<BaseCallModel<OrderGeneratedModel>>

    //查找订单详情
    @FormUrlEncoded
    @POST("netsendsingle/getnetOrderDetailByid")
    fun queryOrderById(
        @Field("nid") orderId: String,
        @Field("roleType") type: Int = 0
    ): Call<BaseCallModel<OrderModel>>

    //查询订单状态
    @FormUrlEncoded
    @POST("netsendsingle/getnetarrange")
    fun queryOrderDetail(
        @Field("id") id: String
    ): Call<SimpleOrderModel>

    @FormUrlEncoded
    @POST("netsendsingle/fareCalculation_server")
    fun queryPrice(
        @Field("point_s") from: String,
        @Field("point_e") to: String,
        @Field("city") city: String,
        @Field("area") district: String,
        @Field("book_type") type: Int,
        @Field("cc_usercar_type") mode: Int? = null,
        @Field("passenger_num") passenger_num: Int? = null
    ): Call<BaseCallModel<List<PriceModel>>>

    /**
     * Posts only nid and returns OrderStateModel; queryOrderById posts the same nid key but also
     * roleType, default 0. The three methods on netsendsingle/setstatus below differ in fields and
     * reply type: cancelOrder sends flag=1 and status=2 unless overridden and reads
     * CancelOrderModel, forceCancelOrder omits flag by default but still sends status=2, and
     * updateOrderStatus requires status, omits flag unless given and reads a Float. All three send
     * type=0 by default, and a null id is left out of the form. updateUser and updateMyArea
     * likewise share user/updateUserInfo, and verifyCard posts a built-in key when none is passed.
     */
    @FormUrlEncoded
    @POST("netsendsingle/getNetStatus")
    fun queryOrderStatus(
        @Field("nid") orderId: String
    ): Call<BaseCallModel<OrderStateModel>>


    //取消订单
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun cancelOrder(
        @Field("id") id: String?,
        @Field("cance_reason") cause: String,
        @Field("flag") flag: Int = 1,
        @Field("status") status: Int = 2,
        @Field("type") type: Int = 0
    ): Call<BaseCallModel<CancelOrderModel>>

    //强制结束订单
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun forceCancelOrder(
        @Field("id") id: String?,
        @Field("cance_reason") cause: String,
        @Field("flag") flag: Int? = null,
        @Field("status") status: Int = 2,
        @Field("type") type: Int = 0
    ): Call<BaseCallModel<Any?>>

    //确认终点
    @FormUrlEncoded
    @POST("netsendsingle/setstatus")
    fun updateOrderStatus(
        @Field("id") id: String?,
        @Field("status") status: Int,
        @Field("flag") flag: Int? = null,
        @Field("type") type: Int = 0
    ): Call<BaseCallModel<Float>>

    //查询评价标签
    @FormUrlEncoded
    @POST("lable/getEvaluateLabel")
    fun getLabels(
        @Field("usertype") type: Int = 0
    ): Call<BaseCallModel<List<LabelModel>>>

    //提交评价信息
    @FormUrlEncoded
    @POST("evaluate/commit")
    fun evaluate(
        @Field("journeyId") id: String,
        @Field("starLevel") starNum: Int,
        @Field("impression") content: String,
        @Field("evaluateLableId") evaluateLableId: String,
        @Field("evaluateLable") evaluateLable: String,
        @Field("role") role: Int = 0
    ): Call<BaseCallModel<Any?>>

    //查找附近车辆
    @FormUrlEncoded
    @POST("user/getDriversAround")
    fun getAroundTaxi(
        @Field("pointx") pointx: Double,
        @Field("pointy") pointy: Double,
        @Field("city_name") city: String
    ): Call<BaseCallModel<List<AroundTaxiModel>>>

    //查找未完成订单
    @FormUrlEncoded
    @POST("netsendsingle/getnetlist")
    fun checkUnfinishedOrder(
        @Field("iffp") iffp: Int = 0,
        @Field("roleType") roleType: Int = 0
    ): Call<BaseCallModel<List<OrderModel>>>


    //分页查找已完成订单
    @FormUrlEncoded
    @POST("netsendsingle/getafternetlist")
    fun getFinishedOrder(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int = 10,
        @Field("roleType") roleType: Int = 0,
        @Field("iffp") status: Int = 0
    ): Call<BaseCallModel<List<OrderModel>>>

    /**
     * 上传用户信息，更新信息只需要传需要更新的字段
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    fun updateUser(
        //姓名
        @Field("name") name: String? = null,
        @Field("age") age: String? = null,
        //性别
        @Field("sex") sex: String? = null,
        //头像图片id
        @Field("headImgUrl") avatar: String? = null,
        @Field("realname") realName: String? = null,
        @Field("cardnum") idCard: String? = null,
        //身份证id
        @Field("card_front_id") idCardImage: String? = null
    ): Call<BaseCallModel<Any>>

    /**
     * 查询用户信息
     */
    @GET("user/getUserInfo")
    fun queryUser(): Call<BaseCallModel<UserModel>>

    /**
     * 充值
     */
    @FormUrlEncoded
    @POST("phonewxpay")
    fun recharge(
        @Field("totalFee") money: String,
        //支付方式
        @Field("pay_type") type: Int = 3
    ): Call<BaseCallModel<BalanceModel>>

    /**
     * 查询余额变动
     */
    @FormUrlEncoded
    @POST("balance/getBalanceInfo")
    fun getBalance(
        //明细类型
        @Field("incomeType") type: Int = 2
    ): Call<BaseCallModel<BalanceModel>>

    /**
     * 查询菜单列表
     */
    @FormUrlEncoded
    @POST("appmenu/getMenList")
    fun queryMenuList(
        @Field("city_name") city: String,
        @Field("menuType") type: Int = 0
    ): Call<BaseCallModel<List<MenuModel>>>

    /**
     * 查询消息列表
     */
    @GET("message/getMessageList")
    fun getMessage(): Call<BaseCallModel<List<NotificationModel>>>

    /**
     * 请求司机最新位置
     */
    @FormUrlEncoded
    @POST("user/getDriversPoints")
    fun getLatestTrack(
        @Field("owner_id") ownerId: String
    ): Call<BaseCallModel<LatestTrack>>

    /**
     * 微信统一下单接口
     * @param orderId 订单ID
     * @param payType 支付类型
     * @param totalFee 如果是需要支付的时候则不传
     */
    @FormUrlEncoded
    @POST("netweixinpaycontroller")
    fun payByWechat(
        @Field("netid") orderId: String,
        @Field("pay_type") payType: Int,
        @Field("totalFee") totalFee: String? = null
    ): Call<BaseCallModel<WechatResult>>

    /**
     * 检查支付结果
     */
    @FormUrlEncoded
    @POST("balance/gepayres")
    fun checkPayResult(
        @Field("orderid") id: String,
        @Field("type") type: Int
    ): Call<BaseCallModel<Any?>>

    /**
     * 支付订单金额
     */
    @FormUrlEncoded
    @POST("cs/payByyuefee")
    fun payByBalance(
        @Field("orderId") orderNo: String,
        @Field("pay_type") payType: Int? = null
    ): Call<BaseCallModel<Any>>

    /**
     * 通知服务器优惠券
     */
    @FormUrlEncoded
    @POST("cs/couponPrice")
    fun notifyCoupon(
        @Field("orderId") orderId: String,
        @Field("couponId") couponId: String
    ): Call<BaseCallModel<UseFavorableModel>>

    /**
     * 支付宝预支付
     */
    @FormUrlEncoded
    @POST("alipay/userPay_pre")
    fun createRechargeOrder(
        @Field("payType") payType: Int = 3
    ): Call<BaseCallModel<OrderId>>

    /**
     * 查询区域有效优惠劵
     */
    @FormUrlEncoded
    @POST("cs/registMarketingList")
    fun queryAvailableCoupon(
        @Field("province") province: String?,
        @Field("city") city: String?,
        @Field("area") area: String?
    ): Call<BaseCallModel<List<Any>>>

    /**
     * 查询充值优惠
     */
    @GET("cs/getCarSeableList")
    fun queryCoupons(): Call<BaseCallModel<List<CouponModel>>>

    /**
     * 查询可用优惠券
     */
    @FormUrlEncoded
    @POST("cs/getNetSendCoupons")
    fun queryUsableCoupons(
        @Field("orderId") orderId: String
    ): Call<BaseCallModel<List<CouponModel>>>

    /**
     * 查询外城优惠券
     */
    @FormUrlEncoded
    @POST("transcity/getusercoupon")
    fun queryOutCityCouponInfo(
        @Field("order_route_id") routeId: String,
        @Field("seat_num") seatNum: Int,
        @Field("cc_usercar_type") mode: Int
    ): Call<BaseCallModel<OutCityCouponModel>>

    /**
     * 查询广告
     */
    @FormUrlEncoded
    @POST("advertisement/getAdvertisement")
    fun queryAds(
        @Field("city_name") city: String,
        @Field("area_name") district: String
    ): Call<BaseCallModel<AdModel>>

    /**
     * 兑换优惠码
     */
    @FormUrlEncoded
    @POST("cs/couponCode")
    fun activeCode(
        @Field("code") code: String,
        @Field("market_id") market_id: String = "1"
    ): Call<BaseCallModel<Any>>

    /**
     * 更新用户所在地区
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    fun updateMyArea(
        @Field("provincename") province: String?,
        @Field("cityname") city: String?,
        @Field("areaname") district: String?
    ): Call<BaseCallModel<Any>>

    /**
     * 身份证实名校验
     */
    @FormUrlEncoded
    @POST("idcard/query")
    fun verifyCard(
        @Field("realname") name: String,
        @Field("idcard") card: String,
        @Field("key") key: String = "YOUR_ID_CARD_API_KEY"
    ): Call<IdCardResult>

}
