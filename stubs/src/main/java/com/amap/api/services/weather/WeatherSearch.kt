// Stand-in for AMap's weather search (com.amap.api.services.weather): the live weather of a city, read
// from the city's row of the places data file (no network); no forecasts.
package com.amap.api.services.weather

import android.content.Context
import com.amap.api.services.core.Places
import com.amap.api.services.core.answer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeatherSearch(context: Context) {

    var query: WeatherSearchQuery? = null
    private var listener: OnWeatherSearchListener? = null

    fun setOnWeatherSearchListener(listener: OnWeatherSearchListener?) {
        this.listener = listener
    }

    fun searchWeatherAsyn() {
        val q = query ?: WeatherSearchQuery(null, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        val city = Places.city(q.city)
        if (q.type == WeatherSearchQuery.WEATHER_TYPE_FORECAST) {
            answer { listener?.onWeatherForecastSearched(null, Places.INVALID_PARAMS) }
            return
        }
        if (city == null) {
            answer { listener?.onWeatherLiveSearched(null, Places.INVALID_PARAMS) }
            return
        }
        val w = city.weather
        // reportTime is the moment of the query, formatted in the device's default time zone,
        // whereas AMap gives the time the weather service published the report.
        val live = LocalWeatherLive(city.province, city.name, city.adCode, w[0], w[1], w[2], w[3], w[4],
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
        answer { listener?.onWeatherLiveSearched(LocalWeatherLiveResult(q, live), Places.OK) }
    }

    interface OnWeatherSearchListener {
        fun onWeatherLiveSearched(liveResult: LocalWeatherLiveResult?, code: Int)
        fun onWeatherForecastSearched(forecastResult: LocalWeatherForecastResult?, code: Int)
    }
}

class WeatherSearchQuery(val city: String?, val type: Int) {
    companion object {
        const val WEATHER_TYPE_LIVE = 1
        const val WEATHER_TYPE_FORECAST = 2
    }
}

class LocalWeatherLiveResult(val weatherLiveQuery: WeatherSearchQuery, val liveResult: LocalWeatherLive)

class LocalWeatherLive(val province: String, val city: String, val adCode: String, val weather: String,
                       val temperature: String, val windDirection: String, val windPower: String, val humidity: String,
                       val reportTime: String)

class LocalWeatherForecastResult
