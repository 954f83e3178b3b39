/*
 * Describes the newest track record: car location, last direction, driver type, owner and status,
 * all nullable strings.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class LatestTrack(
    @SerializedName("carLastDirection")
    val carLastDirection: String?,
    @SerializedName("carLoc")
    val carLoc: String?,
    @SerializedName("driverType")
    val driverType: String?,
    @SerializedName("BizStatus")
    val status: String?,
    @SerializedName("owner_id")
    val ownerId: String?
)
