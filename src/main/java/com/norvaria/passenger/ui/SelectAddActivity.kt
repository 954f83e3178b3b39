/*
 * Lets the user pick a trip's start or end address, and returns it to the calling screen as a
 * result. At start it reads a grouped city list from the app's assets and flattens it into header
 * and city rows for an indexed, filterable city picker. The address list is filled from the view
 * model's LiveData, either as a keyword or category search in the selected city or as POIs near a
 * point, and favourites from the local database are put at its head. The request type in the
 * intent decides the default search, the hint and the result. Tapping an end address first saves
 * it as a favourite, while tapping a start address writes into the `PoiInfo` passed in.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.db.Favorite
import com.norvaria.passenger.model.CitiesModel
import com.norvaria.passenger.model.CitySectionEntity
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.ui.adapter.AddressListAdapter
import com.norvaria.passenger.ui.adapter.CitiesListAdapter
import com.norvaria.passenger.util.convert2LatLonPoint
import com.norvaria.passenger.util.convert2String
import com.norvaria.passenger.util.setDivider
import com.norvaria.passenger.viewmodel.SelectAddViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_select_add.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

class SelectAddActivity : BaseActivity<SelectAddViewModel>() {

    /**
     * Both observers are built once and reused for every later search, and each writes into
     * `addressAdapter`.
     */
    private var cityPoiObserver: Observer<PoiResult>? = null
    private var nearPoiObserver: Observer<PoiResult>? = null
    private var addressAdapter: AddressListAdapter? = null

    /**
     * Holds the full city name with its trailing "市", as used in queries. The button shows it
     * without that suffix.
     */
    private lateinit var selectedCity: String
    /**
     * The flattened city list that `convertCities` produces. It stays the unfiltered source for
     * the city filter and the slide-bar index.
     */
    private lateinit var regions: List<CitySectionEntity>
    private var citiesAdapter: CitiesListAdapter? = null
    companion object {
        /**
         * An intent without this extra is treated as `TYPE_SELECT_END`.
         */
        const val REQUEST_TYPE = "request_type"
        const val TYPE_SELECT_END = 0
        const val TYPE_SELECT_START = 1
        const val TYPE_SELECT_START_CITY_FIRST = 2
    }

    private val requestType by lazy {
        intent.getIntExtra(REQUEST_TYPE, TYPE_SELECT_END)
    }

    override val layoutResID = R.layout.activity_select_add

    /**
     * PoiInfo，处于type为 TYPE_SELECT_START 时，表示起点
     */
    lateinit var startPoiInfo: PoiInfo
    /**
     * `regions`, `startPoiInfo` and `selectedCity` are set before any listener or `initData` can
     * use them.
     */
    override fun initUI() {
        regions = assets.open("city.json").reader().use { Gson().fromJson<List<CitiesModel>>(it, object : com.google.gson.reflect.TypeToken<List<CitiesModel>>() {}.type) }
                .let {
                    convertCities(it)
                }

        startPoiInfo = intent.getParcelableExtra("start_poi_info")

        selectedCity = startPoiInfo.city

        //取出城市名
        btn_current_city.text = selectedCity.run {
            // Walks back from the end to the last character that is not "市" and keeps everything
            // up to it, so "北京市" becomes "北京". An empty name, or one made only of "市", gives "".
            for (i in this.indices.reversed()) {
                if (this[i].toString() != "市") {
                    return@run substring(0, i + 1)
                }
            }
            return@run ""
        }
        btn_current_city.setOnClickListener {
            showCityInput()
        }
        btn_cancel.setOnClickListener {
            onBackPressed()
        }
        // Focusing the address field closes the city panel again.
        et_input_add.setOnFocusChangeListener({ _, hasFocus ->
            if (hasFocus) {
                hideCityInput()
            }
        })
        // The city adapter is created lazily on first focus. `updateCityList` does nothing on
        // later calls.
        et_input_city.setOnFocusChangeListener({ _, hasFocus ->
            if (hasFocus) {
                updateCityList()
            }
        })
        et_input_add.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null or blank text goes back to the default listing for the request type.
                // Typed text searches the selected city by keyword and leaves favourites out.
                if (s?.isBlank() != false)
                    when (requestType) {
                        TYPE_SELECT_END -> updateAddressListOfCity(selectedCity, "", "990000")
                        TYPE_SELECT_START, TYPE_SELECT_START_CITY_FIRST ->
                            updateAddressListOfNear(startPoiInfo.point.convert2LatLonPoint())
                    }
                else
                    updateAddressListOfCity(selectedCity, s.toString(), isShowHistory = false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        et_input_city.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters on a substring of the city name. Header rows have no `cityName`, so they
                // drop out whenever a filter is active.
                if (s?.isBlank() != false)
                    citiesAdapter?.setNewData(regions)
                else
                    citiesAdapter?.setNewData(regions.filter { it.cityName?.contains(s.toString()) ?: false })
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Concatenates the header letters in list order and upper-cases them, so headers "a" and
        // "b" give "AB".
        slide_bar.setIndexStr(regions.filter { it.isHeader }.fold("") { acc: String, s ->
            acc + s.header.toUpperCase()
        })

        val layoutManager = rv_cities_list.layoutManager as LinearLayoutManager
        slide_bar.setOnIndexChangedListener {
            // The slide bar shows upper-cased headers, so a letter is lowered again to find its
            // header. This only matches lower-case headers. The header is looked up in the rows
            // shown, which a typed filter may have narrowed; a letter none of them has does not
            // scroll.
            citiesAdapter?.data.orEmpty().indexOfFirst { model -> model.header == it.toLowerCase() }.let { position ->
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
        // Runs last, because every branch reads fields set above.
        initData()
    }

    private fun initData() {
        // The end type lists the selected city by the fixed category key. The start type lists
        // POIs near the start point. The city-first type opens the city picker before any search.
        when (requestType) {
            TYPE_SELECT_END -> {
                et_input_add.hint = getString(R.string.to_where)
                updateAddressListOfCity(selectedCity, "", "990000")
            }
            TYPE_SELECT_START -> {
                et_input_add.hint = getString(R.string.from_where)
                updateAddressListOfNear(startPoiInfo.point.convert2LatLonPoint())
            }
            TYPE_SELECT_START_CITY_FIRST ->
                showCityInput()
        }
    }

    /**
     * Empties the list first and then replaces it with the near-point results. This means a later
     * result overwrites rather than appends.
     */
    private fun updateAddressListOfNear(point: LatLonPoint, cateKey: String = "") {
        initAddressAdapter()
        if (nearPoiObserver == null) {
            nearPoiObserver = Observer {
                it?.let {
                    addressAdapter!!.setNewData(it.pois)
                }
            }
        }
        viewModel.getPoiByPoint(point, cateKey).observe(this, this.nearPoiObserver!!)
    }


    /**
     * Two sources fill the list. Favourites are inserted at index 0 and POI results are appended,
     * so favourites stay on top whichever arrives first.
     */
    private fun updateAddressListOfCity(city: String, key: String, cateKey: String = "", isShowHistory: Boolean = true) {
        initAddressAdapter()
        if (isShowHistory)
            PassengerApp.db.dao().findFavoriteByCity(city).observe(this, Observer {
                it?.let { list ->
                    addressAdapter!!.addData(0, list.map {
                        PoiItem(it.id, it.point, it.poiName, it.address).apply {
                            adCode = it.adCode
                            cityName = it.cityName
                        }
                    }.reversed())

                }
            })
        if (cityPoiObserver == null) {
            cityPoiObserver = Observer {
                it?.let {
                    // A missing or empty POI list adds nothing, which leaves the empty view
                    // showing if there are no favourites either.
                    it.pois?.let {
                        if (it.isNotEmpty())
                            addressAdapter!!.addData(it)
                    }
                }
            }
        }
        viewModel.getPoiByCategory(city, key, cateKey).observe(this@SelectAddActivity, this.cityPoiObserver!!)
    }

    /**
     * The first call creates the adapter, binds it to the list and installs the click handling.
     * Each later call only empties it.
     */
    private fun initAddressAdapter() {
        addressAdapter?.let {
            // Both the favourite and POI observers only add rows, so each new search starts from
            // an emptied list, which the list view is told of.
            it.data.clear()
            it.notifyDataSetChanged()
        } ?: let {
            addressAdapter = AddressListAdapter(null)
            addressAdapter!!.bindToRecyclerView(rv_address_list)
            rv_address_list.setDivider(1)
            addressAdapter!!.setEmptyView(layoutInflater.inflate(R.layout.view_no_data, null))
            addressAdapter!!.setOnItemClickListener { adapter, view, i ->
                val poiItem = adapter.data[i] as PoiItem
                when (requestType) {
                    // For an end address, the choice is stored as a favourite, and the stored row
                    // is what `findFavoriteByCity` shows next time.
                    TYPE_SELECT_END -> {
                        val favorite = Favorite(poiItem.poiId, poiItem.cityName, poiItem.title
                                , poiItem.snippet, poiItem.adCode, poiItem.latLonPoint)
                        // The insert runs off the main thread. The result is set and the screen
                        // closed only once the insert has finished.
                        doAsync {
                            PassengerApp.db.dao().insert(favorite)
                            onComplete {
                                val intent = Intent()
                                intent.putExtra("end_poi_info", poiItem)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                                overridePendingTransition(R.anim.no_anim, R.anim.push_buttom_out)
                            }
                        }
                    }
                    TYPE_SELECT_START, TYPE_SELECT_START_CITY_FIRST -> {
                        val intent = Intent()
                        // Only the title, address and point of the passed-in object are
                        // overwritten. Its other fields go back unchanged.
                        startPoiInfo.apply {
                            title = poiItem.title
                            address = poiItem.snippet
                            // The point travels back as a string, the form `convert2LatLonPoint`
                            // reads in this screen.
                            point = poiItem.latLonPoint.convert2String()
                        }
                        intent.putExtra("start_poi_info", startPoiInfo)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        overridePendingTransition(R.anim.no_anim, R.anim.push_buttom_out)
                    }
                }

            }
        }
    }

    private fun updateCityList() {
        // Builds the adapter only once. Filtering later replaces its data through `setNewData`.
        citiesAdapter ?: let {
            citiesAdapter = CitiesListAdapter(regions).apply {
                onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, _ ->
                    view.findViewById<TextView>(R.id.tv_city_name).text.toString().let { cityName ->
                        btn_current_city.text = cityName
                        hideCityInput()
                        // Puts back the "市" suffix that the button text lacks, so queries use the
                        // same form as `startPoiInfo.city`.
                        selectedCity = cityName + "市"
                        et_input_add.text.toString().let { key ->
                            if (!key.isBlank())//若存在搜索词
                                updateAddressListOfCity(selectedCity, key)
                            else
                                when (requestType) {
                                //选择终点时按城市搜索，选择起点时搜索所选城市附近的poi
                                    TYPE_SELECT_END ->
                                        updateAddressListOfCity(selectedCity, "", "990000")
                                    TYPE_SELECT_START, TYPE_SELECT_START_CITY_FIRST -> {
                                        (view.tag as String).split(",").run {
                                            updateAddressListOfNear(LatLonPoint(get(0).toDouble(), get(1).toDouble()))
                                        }
                                    }
                                }
                        }

                    }
                }
            }
            rv_cities_list.adapter = citiesAdapter
            rv_cities_list.setDivider(1)
        }
    }

    /**
     * Swaps the city button for the city input, and the address list for the city panel. Taking
     * focus triggers `updateCityList` through the focus listener.
     */
    private fun showCityInput() {
        btn_current_city.visibility = View.GONE
        et_input_city.run {
            visibility = View.VISIBLE
            requestFocus()
        }
        rv_address_list.visibility = View.GONE
        city_container.visibility = View.VISIBLE
    }

    /**
     * Reverses `showCityInput` exactly.
     */
    private fun hideCityInput() {
        btn_current_city.visibility = View.VISIBLE
        et_input_city.visibility = View.GONE
        rv_address_list.visibility = View.VISIBLE
        city_container.visibility = View.GONE
    }

    /**
     * Each group becomes one header row followed by its city rows, so a group "a" with two cities
     * yields three rows. This interleaving is what the slide-bar lookup relies on.
     */
    private fun convertCities(cities: List<CitiesModel>): List<CitySectionEntity> {
        val listData = arrayListOf<CitySectionEntity>()
        cities.forEach {
            listData.add(CitySectionEntity(true, it.firstLetter))
            it.cities.forEach { city ->
                listData.add(CitySectionEntity(city.cityName, city.cityCode,
                        city.point, city.pinyin))
            }
        }
        return listData
    }


}
