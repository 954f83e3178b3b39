// Stand-in for AMap's search server (com.amap.api.services): the places data file amap-places.tsv
// (invented cities and places, GCJ-02) and the look-ups the search, location and weather stand-ins
// answer from. Results go to listeners on the main thread, as the server's answers would.
package com.amap.api.services.core

import android.os.Handler
import android.os.Looper
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

internal class City(f: List<String>) {
    val name = f[1]
    val cityCode = f[2]
    val adCode = f[3]
    val province = f[4]
    val lat = f[5].toDouble()
    val lng = f[6].toDouble()
    /** weather, temperature, wind direction, wind power, humidity */
    val weather = f.subList(7, 12)

    fun isNamed(s: String) = s == name || s == name.removeSuffix("市") || s == cityCode || s == adCode
}

internal class Place(val id: String, f: List<String>, val city: City) {
    val name = f[1]
    val address = f[2]
    val district = f[4]
    val adCode = f[5]
    val type = f[6]
    val lat = f[7].toDouble()
    val lng = f[8].toDouble()

    fun distanceTo(p: LatLonPoint) = lineDistance(lat, lng, p.latitude, p.longitude)

    fun formatAddress() = city.province + city.name + district + address

    fun toPoiItem(from: LatLonPoint? = null) = PoiItem(id, LatLonPoint(lat, lng), name, address).also {
        it.cityName = city.name
        it.cityCode = city.cityCode
        it.adCode = adCode
        it.provinceName = city.province
        it.adName = district
        it.typeCode = type
        if (from != null) it.distance = distanceTo(from).toInt()
    }
}

internal object Places {
    const val OK = 1000
    /** the server's answer to a parameter it cannot use (an unknown city, an empty query) */
    const val INVALID_PARAMS = 1901

    val cities = mutableListOf<City>()
    val places = mutableListOf<Place>()

    init {
        Places::class.java.classLoader!!.getResourceAsStream("amap-places.tsv")!!.bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('\t') }.forEach { f ->
                if (f[0] == "C") cities.add(City(f))
                else places.add(Place("B%07d".format(places.size + 1), f, cities.first { it.name == f[3] }))
            }
        }
    }

    fun city(name: String?) = cities.firstOrNull { name != null && it.isNamed(name) }

    fun nearest(p: LatLonPoint) = places.minBy { it.distanceTo(p) }

    /**
     * Places of [city] (any city when blank) of the type codes in [category] ("|"-separated; "050000"
     * takes every "05xxxx") whose name or address has [keyword]; a keyword that starts with the
     * province, city or district names is matched within that area. Ordered by distance from
     * [around] (within [radius] metres) when given, else names that hold the keyword first.
     */
    fun search(keyword: String?, category: String?, city: String?, around: LatLonPoint? = null, radius: Int = 0): List<Place> {
        val inCity = if (city.isNullOrBlank()) places else places.filter { it.city.isNamed(city) }
        val prefixes = category.orEmpty().split('|').map { it.trim() }.filter { it.isNotEmpty() }.map {
            var c = it
            while (c.length > 2 && c.endsWith("00")) c = c.dropLast(2)
            c
        }
        val key = keyword.orEmpty().trim()
        val found = inCity.filter { p ->
            (prefixes.isEmpty() || prefixes.any { p.type.startsWith(it) }) && (key.isEmpty() || matches(p, key)) &&
                (around == null || p.distanceTo(around) <= radius)
        }
        return if (around != null) found.sortedBy { it.distanceTo(around) }
        else found.sortedBy { if (key.isNotEmpty() && it.name.contains(key)) 0 else 1 }
    }

    private fun matches(p: Place, key: String): Boolean {
        if (p.name.contains(key) || p.address.contains(key)) return true
        var rest = key
        for (area in listOf(p.city.province, p.city.name, p.city.name.removeSuffix("市"), p.district)) rest = rest.removePrefix(area)
        return rest != key && (rest.isEmpty() || p.name.contains(rest) || p.address.contains(rest))
    }
}

/** Runs [block] on the main thread later, as a search or location answer arrives. */
internal fun answer(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Great-circle distance in metres (mean earth radius). */
internal fun lineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    val h = sin((lat2 - lat1) * r / 2).let { it * it } +
        cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).let { it * it }
    return 2 * 6371008.8 * asin(sqrt(h.coerceIn(0.0, 1.0)))
}
