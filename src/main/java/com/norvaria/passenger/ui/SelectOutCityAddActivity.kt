/*
 * Lets the user pick an address in a city and returns it to the caller. On start it reads the city
 * from the launching intent, shows it, and loads that city's addresses into the list through a
 * network query. Tapping a row ends with an OK result that holds that address and the current
 * city. Tapping the city label opens a city list, and the city it returns replaces the current one
 * and starts a new query. The adapter must exist before any query, since the response is written
 * into it.
 */
package com.norvaria.passenger.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norvaria.passenger.R
import com.norvaria.passenger.model.AddressModel
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.network.callback.CommonCallback
import com.norvaria.passenger.ui.adapter.OutCityAddAdapter

import kotlinx.android.synthetic.main.activity_select_out_city_add.*

import org.jetbrains.anko.startActivityForResult

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SelectOutCityAddActivity : AppCompatActivity() {

    private lateinit var addAdapter: OutCityAddAdapter
    private lateinit var selectedCity: String

    companion object {
        const val OUT_CITY_ADD_FLAG = "out_city_add_flag"
        const val SELECTED_CITY = "selected_city"
        const val OUT_CITY_ADD_DATA = "out_city_add_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_out_city_add)
        initView()
    }

    private fun initView() {
        // The no_route layout stands in for the list whenever the adapter holds no addresses, such
        // as after an empty result.
        addAdapter = OutCityAddAdapter().apply {
            setEmptyView(R.layout.no_route, rv_address_list)
        }

        rv_address_list.adapter = addAdapter

        // selectedCity is read when the row is tapped, so the returned city is always the one
        // whose addresses are on screen.
        addAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent().also {
                it.putExtra(
                    OUT_CITY_ADD_DATA,
                    addAdapter.data[position]
                )
                it.putExtra(SELECTED_CITY, selectedCity)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        btn_up.setOnClickListener {
            onBackPressed()
        }

        tv_city.setOnClickListener {
            // Request code 0 is the code onActivityResult checks before it accepts the picked
            // city.
            startActivityForResult<CityListActivity>(0)
            overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim)
        }

        selectedCity = intent.getStringExtra(SELECTED_CITY)
        tv_city.text = selectedCity
        queryAddress(selectedCity)
    }

    private fun queryAddress(city: String) {
        // A flag of 0, which is also the value when the extra is absent, sends the city as the
        // first query argument and null as the second; any other flag swaps them.
        val flag = intent.getIntExtra(OUT_CITY_ADD_FLAG, 0)
        // A new Retrofit client is built for every query, with the shared HttpFactory client and
        // Gson for the response body.
        Retrofit.Builder()
            .baseUrl("https://api.passenger.example:8081/server/mobile/")
            .client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)
            .queryAddress(if (flag == 0) city else null, if (flag == 0) null else city)
            .enqueue(object : CommonCallback<List<AddressModel>> {
                override fun onSuccess(model: List<AddressModel>?) {
                    addAdapter.setNewData(model)
                }

                override fun onFailure(code: String?, message: String?) {}
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK && requestCode == 0) { //城市列表

            // The returned name gets the 市 suffix before it is shown and queried, so a returned
            // value X becomes X市.
            selectedCity = data?.getStringExtra(SELECTED_CITY)+"市"
            tv_city.text = selectedCity
            queryAddress(selectedCity)

        }
    }
}
