/*
 * Holds the passenger home screen's state as LiveData and fills it from two sources: AMap
 * geocoding and POI searches, and HTTP calls to the mobile server through Retrofit or
 * netRepository. Each query method starts an asynchronous request and returns at once. Its
 * listener or CommonCallback later writes the answer into a LiveData field that the screen
 * observes, so results arrive in whatever order the requests finish. Most server calls build a
 * fresh Retrofit instance over HttpFactory.client each time, while the change and select methods
 * just set a field directly. Failure handling differs per call: some post null or a status code,
 * others keep the previous value.
 */
package com.norvaria.passenger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.norvaria.passenger.livedata.UnfinishedOrderData
import com.norvaria.passenger.livedata.UserData
import com.norvaria.passenger.model.AdModel
import com.norvaria.passenger.model.AddressModel
import com.norvaria.passenger.model.AroundTaxiModel
import com.norvaria.passenger.model.CarTypeModel
import com.norvaria.passenger.model.IntercityPriceModel
import com.norvaria.passenger.model.MenuModel
import com.norvaria.passenger.model.PersonModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.model.PriceModel
import com.norvaria.passenger.model.RoutesModel
import com.norvaria.passenger.model.UserModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.util.convert2String
import com.norvaria.passenger.util.netRepository
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.toJson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainViewModel(application: Application):AndroidViewModel(application) {

    /**
     * Posted with the server's price list on success and with null on failure, so an observer must
     * treat null as an error.
     */
    val priceData by lazy { MutableLiveData<List<PriceModel>>() }
    /**
     * Set by estimateIntercityPrice; null after any failed request.
     */
    val intercityPriceModel by lazy { MutableLiveData<IntercityPriceModel>() }
    val aroundTaxiData by lazy { MutableLiveData<List<AroundTaxiModel>>() }
    val startPoi by lazy { MutableLiveData<PoiInfo>() } //用车页面起点
    val endPoi by lazy { MutableLiveData<PoiInfo>() } //用车页面终点
    /**
     * Created anew by each loadPositionByAddress call; because it is lateinit, reading it before
     * the first call throws.
     */
    private lateinit var geocodeResult: MutableLiveData<GeocodeResult>
    /**
     * Built once on first use and then reused; its listener writes into whatever geocodeResult
     * holds when the answer arrives.
     */
    private var geocodeSearch: GeocodeSearch? = null //地理搜索、坐标和地址信息转换
    /**
     * Created on the first read of userInfo and shared after that.
     */
    private var userData: LiveData<UserModel>? = null //用户信息
    val useCarTimeType by lazy { MutableLiveData<Int>().apply { this.value = 0 } } //用车时间类型，默认0
    val adData by lazy { MutableLiveData<AdModel>() } //广告信息
    val passenger by lazy { MutableLiveData<Array<String>>() } //乘车人信息
    val unfinishedOrderData by lazy { UnfinishedOrderData() } //未完成订单信息
    val menuList by lazy { MutableLiveData<List<MenuModel>>() } //服务类型
    val outCityStartPoi by lazy { MutableLiveData<AddressModel>() } //市间用车起点
    val outCityEndPoi by lazy { MutableLiveData<AddressModel>() } //市间用车终点
    val outCityDate by lazy { MutableLiveData<String>() } //市间用车日期
    val outCityRoutes by lazy { MutableLiveData<List<RoutesModel>>() } //市间用车路线结果
    val servicePhoneData by lazy { MutableLiveData<String>() } //客服电话
    /**
     * 0 when at least one coupon came back; 1 for an empty list, a null list or a failed request.
     */
    val couponStateData by lazy { MutableLiveData<Int>() }
    /**
     * "00" after a successful claim, otherwise the code from the failed response, which may be
     * null.
     */
    val getCouponResult by lazy { MutableLiveData<String>() }
    val nearPoiData by lazy { MutableLiveData<List<PoiItem>>() } //定位点周围poi信息
    /**
     * 0 on success, 1 on failure.
     */
    val updateAreaResult by lazy { MutableLiveData<Int>() } //更新区域结果
    /**
     * Shared by every getPoiByCategory call, so a later search overwrites the result of an earlier
     * one.
     */
    private var cityPoiData: MutableLiveData<PoiResult>? = null //城市中poi信息
    val personData by lazy { MutableLiveData<PersonModel>() } //选择人数
    val carTypesData by lazy { MutableLiveData<List<CarTypeModel>>() } //所有车型信息

    /**
     * Reverse-geocodes one point with a 100-metre radius; the returned LiveData receives a single
     * value.
     */
    fun queryInfoOfPosition(point: LatLonPoint): LiveData<PoiInfo> {
        //每次查询有自己的搜索和结果，答复只发给本次查询，并标上本次的坐标
        val reGeocodeResult = MutableLiveData<PoiInfo>()
        val geocodeSearch = GeocodeSearch(getApplication())
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener{
            // rCode is not checked, so a failed lookup whose result carries no address posts null
            // through parseAddress.
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                reGeocodeResult.value = parseAddress(result?.regeocodeAddress, point)
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
            }

        })
        //返回当前点附近100米内所有poi
        val query = RegeocodeQuery(point, 100F,GeocodeSearch.AMAP)
        geocodeSearch.getFromLocationAsyn(query)
        return reGeocodeResult
    }

    /**
     * Uses the first POI's title and snippet. When the POI list is empty it falls back to the
     * formatted address with no snippet. The stored coordinate is always the queried point in
     * convert2String form, not one taken from the address. Returns null when the address or its
     * POI list is null.
     */
    private fun parseAddress(reGeocodeAddress: RegeocodeAddress?, point: LatLonPoint): PoiInfo? {
        if (reGeocodeAddress?.pois != null){
            if (reGeocodeAddress.pois.isNotEmpty()){
                val poi = reGeocodeAddress.pois[0] //获取附近点最近的点
                return PoiInfo(
                    reGeocodeAddress.province, reGeocodeAddress.city, reGeocodeAddress.district,
                    poi.title, poi.snippet, point.convert2String()
                )
            }else{
                return PoiInfo(
                    reGeocodeAddress.province,
                    reGeocodeAddress.city,
                    reGeocodeAddress.district,
                    reGeocodeAddress.formatAddress,
                    null,
                    point.convert2String()
                )
            }
        }
        return null
    }

    //根据类型查询周边地区
    fun getPoiByCategory(
        city:String,
        keyword:String,
        category:String
    ):LiveData<PoiResult>{
        // Created lazily so that the same LiveData is returned to every caller, including ones
        // that searched earlier.
        if (cityPoiData == null){
            cityPoiData = MutableLiveData()
        }
        queryPoiByCity(city,keyword,category)
        return cityPoiData!!
    }

    private fun queryPoiByCity(
        city: String,
        keyword:String,
        category: String
    ) {
        // Asks for 15 results per page; no page number is set, so the query's default page is
        // fetched.
        val query = PoiSearch.Query(keyword,category,city)
        query.pageSize = 15
        val mPoiSearch = PoiSearch(getApplication(),query)
        mPoiSearch.setOnPoiSearchListener(object :PoiSearch.OnPoiSearchListener{
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                // A null result is posted as is, so observers of getPoiByCategory must handle
                // null.
                cityPoiData!!.value = result
            }

            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
            }

        })
        mPoiSearch.searchPOIAsyn()
    }

    /**
     * Looks for up to 5 POIs on page 1 within 500 metres of the point. Keyword and city are empty,
     * so only the category and the bound narrow the search. Posts the POI list to nearPoiData, or
     * null when the search returns no result.
     */
    fun queryPoiByNear(latitude:Double,longitude:Double,category:String = ""){
        val query = PoiSearch.Query("",category,"")
        query.pageSize = 5
        query.pageNum = 1
        val mPoiSearch = PoiSearch(getApplication(),query)
        mPoiSearch.bound = PoiSearch.SearchBound(LatLonPoint(latitude,longitude),500)
        mPoiSearch.setOnPoiSearchListener(object :PoiSearch.OnPoiSearchListener{
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                nearPoiData.value = result?.pois
            }

            override fun onPoiItemSearched(item: PoiItem?, rCode: Int) {
            }

        })
        mPoiSearch.searchPOIAsyn()
    }

    private fun loadPositionByAddress(address: String,city:String){
        // Replaced before the search starts. The listener reads the field when the answer arrives,
        // so a reply lands in the latest call's LiveData even if it belongs to an earlier address.
        geocodeResult = MutableLiveData()
        // The listener is registered only when the search object is first created, so repeated
        // calls do not stack listeners.
        if (geocodeSearch == null){
            geocodeSearch = GeocodeSearch(getApplication())
            geocodeSearch?.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener{
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                }
                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                    geocodeResult.value = result
                }
            })
        }
        val query = GeocodeQuery(address,city)
        geocodeSearch?.getFromLocationNameAsyn(query)
    }

    fun changeStartPoi(item:PoiInfo){
        startPoi.value = item
    }

    fun changeEndPoi(item: PoiInfo?){
        endPoi.value = item
    }

    fun getOutCityStart(): AddressModel? {
        return outCityStartPoi.value
    }

    fun changeOutCityStart(item:AddressModel?){
        outCityStartPoi.value = item
    }

    fun getOutCityEnd(): AddressModel? {
        return outCityEndPoi.value
    }

    fun changeOutCityEnd(item:AddressModel?){
        outCityEndPoi.value = item
    }

    /**
     * 查询起点终点附近车型信息
     */
    fun estimatePrice(
        from:String,
        to:String,
        city:String,
        district:String,
        type:Int
    ) {
        // A new Retrofit and WebService are built for each call on the shared HttpFactory.client;
        // the same pattern repeats in the other server queries below.
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.queryPrice(from, to,city,district,type)
        // setValue must run on the main thread, so these callbacks rely on CommonCallback
        // delivering its results there.
        call.enqueue(object :CommonCallback<List<PriceModel>>{
            override fun onFailure(code: String?, message: String?) {
                priceData.value = null
            }

            override fun onSuccess(model: List<PriceModel>?) {
                // an empty answer is posted too: the page shows its error for it
                priceData.value = model
            }

        })
    }

    /**
     * 查询出市价格
     * @param carTypeId-->车型编码
     */
    fun estimateIntercityPrice(
        from:String,
        to:String,
        userCarType:Int,
        flag:Int,
        carTypeId:String? = null,
        count:Int = 1
    ) {
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.queryIntercityPrice(from, to,userCarType,carTypeId,flag,count)
        call.enqueue(object : CommonCallback<IntercityPriceModel>{
            override fun onFailure(code: String?, message: String?) {
                // Null is posted before the code is checked, so observers always see the failure;
                // only code "07" also shows a toast.
                intercityPriceModel.value = null
                when(code){
                    "07"->{ getApplication<Application>().myToast("路线不存在,请修改后重试") }
                }
            }
            override fun onSuccess(model: IntercityPriceModel?) {
                intercityPriceModel.value = model
            }
        })
    }

    /**
     * Creates the UserData on first access and returns that same instance afterwards, so all
     * observers share one source.
     */
    val userInfo: LiveData<UserModel> get() {
        if (userData == null){
            userData = UserData()
        }
        return userData!!
    }

    fun setUseCarTimeType(type:Int){
        useCarTimeType.value = type
    }

    fun selectOutCityDate(date:String?){
        outCityDate.value = date
    }

    /**
     * 查询周边出租车位置
     */
    fun queryAroundTaxi(latitude: Double, longitude: Double,city:String) {
        // The repository takes longitude before latitude, hence the swapped order. A failure
        // leaves the last taxi list in place.
        netRepository.getAroundTaxi(longitude,latitude,city)
            .enqueue(object : CommonCallback<List<AroundTaxiModel>> {
                override fun onFailure(code: String?, message: String?) {
                }

                override fun onSuccess(model: List<AroundTaxiModel>?) {
                    aroundTaxiData.value = model
                }

            })
    }

    /**
     * Returns adData at once, before the request finishes. Each call returns the same LiveData,
     * and a failed request keeps the previous ad.
     */
    fun getAds(city:String, district: String):LiveData<AdModel>{
        netRepository.queryAds(city,district)
            .enqueue(object : CommonCallback<AdModel> {
                override fun onFailure(code: String?, message: String?) {
                }
                override fun onSuccess(model: AdModel?) {
                    adData.value = model
                }

            })
        return adData
    }

    fun changePassenger(contact:Array<String>?){
        passenger.value = contact
    }

    fun getMenu(city: String){
        netRepository.queryMenuList(city)
            .enqueue(object : CommonCallback<List<MenuModel>>{
                override fun onFailure(code: String?, message: String?) {
                }

                override fun onSuccess(model: List<MenuModel>?) {
                    // Compares JSON forms so an unchanged menu does not notify observers again.
                    // For example, a response identical to the current list is dropped. A null
                    // response while no menu is set is also dropped, because both sides are null.
                    // Failures keep the old menu.
                    if (menuList.value?.toJson() != model?.toJson()){
                        menuList.value = model
                    }
                }

            })
    }

    fun queryRoutes(
        startCity: String? = null,
        endCity: String? = null,
        startName: String? = null,
        endName: String? = null,
        goTime: String? = null
    ){
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        // All filters are optional and are passed on as given, null included; failure clears the
        // routes to null.
        val call = webService.queryRoutes(startCity, endCity, startName,endName,goTime)
        call.enqueue(object : CommonCallback<List<RoutesModel>>{
            override fun onFailure(code: String?, message: String?) {
                outCityRoutes.value = null
            }
            override fun onSuccess(model: List<RoutesModel>?) {
                outCityRoutes.value = model
            }
        })
    }

    fun queryServiceTel(city:String){
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.queryServicePhone(city)
        call.enqueue(object : CommonCallback<String>{
            override fun onFailure(code: String?, message: String?) {
                // A failed request clears the number to null, but a successful null body keeps the
                // previous number.
                servicePhoneData.value = null
            }

            override fun onSuccess(model: String?) {
                if (model != null) {
                    servicePhoneData.value = model
                }
            }

        })
    }

    fun updateMyArea(
        province:String?,
        city:String?,
        district:String?
    ){
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.updateMyArea(province,city,district)
        // The body is typed Any because only success or failure is recorded.
        call.enqueue(object : CommonCallback<Any>{
            override fun onFailure(code: String?, message: String?) {
                updateAreaResult.value = 1
            }

            override fun onSuccess(model: Any?) {
                updateAreaResult.value = 0
            }

        })
    }

    fun queryAvailableCoupon(province: String?,city: String?,area: String?){
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.queryAvailableCoupon(province,city,area)
        call.enqueue(object : CommonCallback<List<Any>>{
            override fun onFailure(code: String?, message: String?) {
                couponStateData.value = 1
            }

            override fun onSuccess(model: List<Any>?) {
                // An empty or null list counts the same as a failure: [] gives 1, while a list
                // with one coupon gives 0.
                if (!model.isNullOrEmpty()){
                    couponStateData.value = 0
                } else {
                    couponStateData.value = 1
                }
            }

        })
    }

    fun getCoupon(){
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.getCoupon()
        call.enqueue(object : CommonCallback<Any>{
            override fun onFailure(code: String?, message: String?) {
                getCouponResult.value = code
            }

            override fun onSuccess(model: Any?) {
                // "00" is the only value set on success; any other value is a failure code passed
                // through from the response.
                getCouponResult.value = "00"
            }

        })
    }

    /**
     * Replaces the whole selection at once, with no checks on the counts.
     */
    fun updatePersonNum(adultNum:Int,childrenNum:Int,infantNum:Int){
        personData.value = PersonModel(adultNum, childrenNum, infantNum)
    }

    fun queryAllCarTypes(
        startPoint:String,
        endPoint:String,
        flag:Int
    ){
        val client = HttpFactory.client
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.example:8081/server/mobile/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val webService = retrofit.create(WebService::class.java)
        val call = webService.queryAllCarTypes(startPoint,endPoint,flag)
        call.enqueue(object : CommonCallback<List<CarTypeModel>>{
            override fun onFailure(code: String?, message: String?) {
                // Success with a null body also posts null, so observers cannot tell that case
                // from a failure.
                carTypesData.value = null
            }

            override fun onSuccess(model: List<CarTypeModel>?) {
                carTypesData.value = model
            }

        })
    }

}
