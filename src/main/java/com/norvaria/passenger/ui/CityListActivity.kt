/*
 * Lets the user pick a city and returns its center point and name to the caller as the activity
 * result. The city list is read from the city.json asset with Gson and flattened into one list of
 * letter header rows, each followed by its city rows. The RecyclerView, the search box and the
 * side index bar all work on that list: typing narrows the rows shown, and the index bar scrolls
 * to a letter's header.
 */
package com.norvaria.passenger.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.passenger.R
import com.norvaria.passenger.model.CitiesModel
import com.norvaria.passenger.model.CitySectionEntity
import com.norvaria.passenger.ui.adapter.CitiesListAdapter
import com.norvaria.passenger.ui.widget.slidebar.SlideBar
import com.norvaria.passenger.util.setDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CityListActivity : AppCompatActivity() {

    private var citiesAdapter: CitiesListAdapter? = null
    /**
     * Holds the full flattened list; the typed filter builds new lists from it and never changes
     * it.
     */
    private lateinit var regions: List<CitySectionEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_list)

        initView()
    }

    private fun initView() {

        // Parsing and adapter setup happen only while no adapter exists yet.
        if (citiesAdapter == null) {
            val gson = Gson()
            regions = convertCities(assets.open("city.json").reader().use { gson.fromJson<List<CitiesModel>>(it,
                    object : TypeToken<List<CitiesModel>>() {}.type) })
            citiesAdapter = CitiesListAdapter(regions).apply {
                setOnItemClickListener { adapter, view, position ->
                    if (view.tag != null) {
                        val point = view.tag as String
                        val cityName = view.findViewById<TextView>(R.id.tv_city_name).text.toString()


                        // The caller reads the point under "city_center_point" and the name under
                        // "selected_city".
                        Intent().apply {
                            putExtra("city_center_point", point)
                            putExtra("selected_city", cityName)
                            setResult(RESULT_OK, this)
                        }
                        finish()
                        // Called right after finish so that the exit uses these animations.
                        overridePendingTransition(R.anim.no_anim, R.anim.push_buttom_out)
                    }
                }

                bindToRecyclerView(findViewById(R.id.rv_cities_list))
            }
            findViewById<RecyclerView>(R.id.rv_cities_list).setDivider(1)
        }

        citiesAdapter?.setNewData(regions)

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onBackPressed() }

        findViewById<EditText>(R.id.et_input_city).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Adds each row whose cityName contains the typed text, then inserts the header whose
            // letter equals the first pinyin character just before that row, unless one is already
            // in the results. For example, two matches under the same letter give header, city,
            // city. Empty text matches every row that has a name, so the headers are restored as
            // well.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                val results = mutableListOf<CitySectionEntity>()
                regions.forEach { section ->
                    if (section.cityName != null && section.cityName!!.contains(text)) {
                        results.add(section)

                        // 添加城市对应首字母的head数据
                        val tag = section.pinyin?.substring(0, 1)
                        regions.forEach { head ->
                            if (head.isHeader && head.header == tag) {
                                // Skips the header when an earlier match under the same letter has
                                // already added it.
                                if (results.none { it.header == tag })
                                    // results.indexOf(section) is the position of the city just
                                    // appended, so the header lands directly above it.
                                    results.add(results.indexOf(section), head)
                            }
                        }
                    }
                }

                citiesAdapter?.setNewData(results)
            }
        })
        findViewById<SlideBar>(R.id.slide_bar).apply {
            // Joins the header letters in list order, upper-cased, so headers a, b and c give
            // "ABC" for the index bar.
            val populars: String =
                    regions
                            .filter { it.isHeader }.fold("") { acc, s -> acc + s.header.toUpperCase() }
            setIndexStr(populars)

            with(this@CityListActivity.findViewById<RecyclerView>(R.id.rv_cities_list).layoutManager as LinearLayoutManager) {
                // Index letters are lower-cased before they are compared, to match the header
                // text.
                findViewById<SlideBar>(R.id.slide_bar).setOnIndexChangedListener { str ->
                    // The position is looked up in the rows shown, which a typed filter may have
                    // narrowed; a letter none of them has does not scroll.
                    scrollToPositionWithOffset(
                            citiesAdapter?.data.orEmpty().indexOfFirst { it.header == str.toLowerCase() }, 0)
                }
            }

        }

    }

    /**
     * Turns each group into one header row carrying its firstLetter, followed by one row per city.
     * For example, a group with two cities becomes three rows.
     */
    private fun convertCities(cities: List<CitiesModel>): List<CitySectionEntity> {
        val results = mutableListOf<CitySectionEntity>()
        cities.forEach { model ->
            // Header
            results.add(CitySectionEntity(true, model.firstLetter))
            model.cities.forEach { detailsModel ->
                results.add(
                        CitySectionEntity(
                                detailsModel.cityName,
                                detailsModel.cityCode,
                                detailsModel.point,
                                detailsModel.pinyin
                        )
                )
            }
        }

        return results
    }
}
