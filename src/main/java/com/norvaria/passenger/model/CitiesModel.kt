/*
 * Gson-mapped group of cities sharing one firstLetter, with the cities read from the JSON key
 * "list".
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class CitiesModel(
    @SerializedName("firstLetter")
    val firstLetter: String,
    @SerializedName("list")
    val cities: MutableList<City>
)
