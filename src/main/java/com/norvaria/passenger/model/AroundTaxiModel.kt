/*
 * Gson target for one nearby car: last direction, location, owner type and owner id, all kept as
 * nullable strings.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class AroundTaxiModel(@SerializedName("carLastDirection") val carLastDirection: String?,
                           @SerializedName("carLoc") val carLoc: String?,
                           @SerializedName("ownerType") val ownerType: String?,
                           @SerializedName("owner_id") val ownerId: String?)
