/*
 * Lets the user pick a destination address for a trip that starts at the pickup place handed in by
 * the caller. On start it fetches the cities open from that pickup point and turns them into
 * letter headers, cities and districts for a three-column grid, then shows the city picker first.
 * Picking a city or district, or typing in the address box, runs a POI search through the view
 * model, and its results fill the address list. Tapping an address saves it as a favorite on a
 * background thread, then returns it to the caller as "end_poi_info" and closes the screen.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.db.Favorite
import com.norvaria.passenger.model.OpenedIntercityModel
import com.norvaria.passenger.model.PoiInfo
import com.norvaria.passenger.model.RegionEntity
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.ui.adapter.AddressListAdapter
import com.norvaria.passenger.ui.adapter.RegionListAdapter
import com.norvaria.passenger.util.HanyuPinyinHelper
import com.norvaria.passenger.util.myToast
import com.norvaria.passenger.util.setDivider
import com.norvaria.passenger.util.toBD09
import com.norvaria.passenger.viewmodel.SelectAddViewModel
import kotlinx.android.synthetic.main.activity_intercity_select_add.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class IntercitySelectAddActivity : BaseActivity<SelectAddViewModel>() {

    /**
     * Sent with the open-cities request; it falls back to FLAG_INTERCITY when the caller passes no
     * "flag" extra.
     */
    private var flag = FLAG_INTERCITY
    private lateinit var startPoiInfo: PoiInfo
    private lateinit var regions: List<RegionEntity>
    /**
     * A single observer is reused for every search and appends results, so the list has to be
     * emptied before each search.
     */
    private var cityPoiObserver: Observer<PoiResult>? = null
    private var addressAdapter: AddressListAdapter? = null
    private var citiesAdapter: RegionListAdapter? = null
    /**
     * Starts as the pickup city and is replaced when a city is tapped in the grid.
     */
    private lateinit var selectedCity: String
    /**
     * Assigned only in the city grid's click callback, and set to an empty string when a city
     * without a district is picked.
     */
    private lateinit var selectedDistrict: String

    override val layoutResID: Int get() {
        return R.layout.activity_intercity_select_add
    }

    override fun initUI() {
        flag = intent.getIntExtra("flag", FLAG_INTERCITY)
        startPoiInfo = intent.getParcelableExtra("start_poi_info")
        selectedCity = startPoiInfo.city

        //城市数据.
        getOpenedCities { cities ->
            regions = cities
            updateCityList(cities)
        }

        // Strips any run of trailing "市" characters for the label. For "ABC市", the index walks
        // back from 3 to 2 and substring(0, 3) gives "ABC". A name made only of that character
        // ends at index -1 and leaves the label empty.
        tv_current_city.text = selectedCity.run {
            var charAtIndex = lastIndex
            while (charAtIndex >= 0) {
                if (this[charAtIndex].toString() != "市")
                    break
                charAtIndex -= 1
            }
            substring(0, charAtIndex + 1)
        }

        tv_current_city.setOnClickListener { showCityInput() }
        btn_cancel.setOnClickListener { onBackPressed() }


        // Moving focus to the address box closes the city picker.
        et_input_add.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                hideCityInput()
            }
        }

        /*搜索该城市的地址.*/
        et_input_add.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /*update adapter data*/
                if (s.isNullOrBlank()) {
                    updateAddressListOfCity(selectedCity, selectedDistrict, "990000")
                } else {
                    updateAddressListOfCity(selectedCity, "$selectedDistrict${s.toString()}")
                }
            }
        })

        //cities select input listener
        et_input_city.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the filter restores the full region list.
                if (s.isNullOrBlank()) {
                    citiesAdapter?.setNewData(regions)

                    return
                }

                // cities not loaded yet
                if (!::regions.isInitialized) {
                    return
                }

                // Matches by substring on cityOrDistrict, and rows whose name is null never match.
                val filteredData = regions.filter {
                    (it.cityOrDistrict?.contains(s.toString()) ?: false)
                }

                citiesAdapter?.setNewData(filteredData)

            }

        })

        // The picker opens first so the user can confirm the city before typing an address.
        showCityInput()
    }

    /**
     * The first call builds the adapter, its empty view and its click handling. Later calls only
     * empty the current data, so each search's appended results start from an empty list.
     */
    private fun initAddressAdapter() {
        if (addressAdapter == null) {
            addressAdapter = AddressListAdapter(null)
            addressAdapter!!.bindToRecyclerView(rv_address_list)
            rv_address_list.setDivider(1)
            addressAdapter!!.emptyView = layoutInflater.inflate(R.layout.view_no_data, null)

            addressAdapter!!.setOnItemClickListener { adapter, _, position ->
                val poiItem = adapter.data[position] as PoiItem
                val favorite = Favorite(
                        poiItem.poiId, poiItem.cityName, poiItem.title, poiItem.snippet,
                        poiItem.adCode, poiItem.latLonPoint
                )


                /*save to db*/
                doAsync {
                    PassengerApp.db.dao().insert(favorite)
                    onComplete {
                        /*return the chosen address*/
                        val intent = Intent()
                        intent.putExtra("end_poi_info", poiItem)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        overridePendingTransition(R.anim.no_anim, R.anim.push_buttom_out)
                    }
                }
            }
        } else {
            addressAdapter?.data?.clear()
            addressAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The adapter and grid are built only once. Later calls with new regions change nothing, and
     * the filter box updates the data through setNewData instead.
     */
    private fun updateCityList(regions: List<RegionEntity>) {
        if (citiesAdapter == null) {
            citiesAdapter = RegionListAdapter(regions) { city, district ->
                tv_current_city.text = "$city${if (district == null) "" else district}"
                hideCityInput()
                selectedCity = city
                selectedDistrict = district ?: ""

                // Any text already typed is kept, so changing the city repeats the current search
                // in the new area.
                val keywords = et_input_add.text.toString()
                if (keywords.isNotBlank()) {
                    updateAddressListOfCity(selectedCity, "$selectedDistrict$keywords")
                } else {
                    updateAddressListOfCity(selectedCity, selectedDistrict, "990000")
                }

            }

            val gridLayoutManager = GridLayoutManager(this, 3)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // View type 1 takes one of the three columns, so up to three of those items share
                // a row. Every other type spans the whole row.
                override fun getSpanSize(position: Int): Int {
                    // districts share a row, every other item takes the full width
                    return if (citiesAdapter?.getItemViewType(position) == 1) {
                        1
                    } else
                        gridLayoutManager.spanCount
                }

            }

            rv_cities_list.adapter = citiesAdapter
            rv_cities_list.layoutManager = gridLayoutManager
            rv_cities_list.setDivider(1)
        }
    }

    /**
     * category defaults to empty, which the keyword search paths rely on.
     */
    private fun updateAddressListOfCity(
        city: String, keywords: String, category: String = ""
    ) {
        initAddressAdapter()
        if (cityPoiObserver == null) {
            cityPoiObserver = Observer {
                if (it?.pois?.isNotEmpty() == true) {
                    addressAdapter!!.addData(it.pois!!)
                }
            }
        }
        viewModel
            .getPoiByCategory(city, keywords, category)
            .observe(this, cityPoiObserver!!)
    }

    private fun showCityInput() {
        tv_current_city.visibility = View.GONE
        et_input_city.visibility = View.VISIBLE
        et_input_city.requestFocus()

        et_input_add.visibility = View.GONE
        rv_address_list.visibility = View.GONE

        city_container.visibility = View.VISIBLE
    }

    private fun hideCityInput() {
        tv_current_city.visibility = View.VISIBLE
        et_input_city.visibility = View.GONE

        et_input_add.visibility = View.VISIBLE
        et_input_add.requestFocus()
        rv_address_list.visibility = View.VISIBLE

        city_container.visibility = View.GONE
    }

    /**
     * Builds a Retrofit service on every call and sends the pickup point converted by toBD09
     * together with flag. onConverted receives the grouped region list only on a non-empty
     * success.
     */
    private fun getOpenedCities(onConverted: (List<RegionEntity>) -> Unit) {
        val webService = Retrofit.Builder().baseUrl("https://passenger-api.example:8081/server/mobile/").client(HttpFactory.client).addConverterFactory(GsonConverterFactory.create()).build().create(WebService::class.java)

        webService.getOpenCities(startPoiInfo.point.toBD09(), flag)
            .enqueue(object : CommonCallback<List<OpenedIntercityModel>> {
                override fun onSuccess(model: List<OpenedIntercityModel>?) {
                    // With no open cities the user is told so and the screen closes. onConverted
                    // is not called, so regions is never set.
                    if (model.isNullOrEmpty()) {
                        myToast("该地区暂未开通跨城路线")
                        finish()
                        return
                    }

                    // The first letter from HanyuPinyinHelper is the key used for grouping and
                    // ordering in convertToEntities.
                    model.forEach {
                        it.firstLetter = HanyuPinyinHelper
                            .getFirstLetter(it.city)
                    }
                    //convert
                    onConverted(convertToEntities(model))
                }

                // On failure only a network-error toast is shown, and the city grid stays empty.
                override fun onFailure(code: String?, message: String?) {
                    myToast(getString(R.string.net_error))
                }
            })
    }

    /**
     * sortedBy is stable, so sorting by city and then by firstLetter orders by letter first and by
     * city name within each letter. For cities Bb(B), Ca(C) and Ba(B), the list becomes header B,
     * Ba, Bb, header C, Ca.
     */
    private fun convertToEntities(model: List<OpenedIntercityModel>): List<RegionEntity> {
        val list = mutableListOf<RegionEntity>()
        model.sortedBy { it.city }
            .sortedBy { it.firstLetter }
            .groupBy { it.firstLetter }
            .forEach { (title, cities) ->
                list.add(RegionEntity(true, title))

                // Entries with the same city name merge into one city row marked 0. Each non-empty
                // district under it is added as a sub item marked 1.
                cities.groupBy { it.city }.forEach { cityEntity ->
                    val cityModel = RegionEntity(cityEntity.key, cityEntity.value.isNotEmpty(), 0)

                    cityEntity.value.forEach {
                        if (!it.district.isNullOrEmpty()) {
                            cityModel.addSubItem(RegionEntity(it.district, false, 1))
                        }
                    }

                    list.add(cityModel)
                }
            }

        return list
    }

    companion object {
        /**
         * Values the caller may pass as the "flag" extra, which is forwarded to the open-cities
         * request.
         */
        const val FLAG_SCENIC = 0
        const val FLAG_INTERCITY = 1
    }
}
