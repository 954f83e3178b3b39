/*
 * Gson maps an ad response onto this class: rotating ads, a first-login flag, a money string and
 * one pop ad.
 */
package com.norvaria.passenger.model

import com.google.gson.annotations.SerializedName

data class AdModel(@SerializedName("ads") val ads: List<Ad>,//轮询广告
                   @SerializedName("firstLogin") val firstLogin: Boolean,
                   @SerializedName("money") val money: String,
                   @SerializedName("pop") val pop: Ad) {
    /**
     * One shape serves both each rotating entry and the pop ad: an image string and a url string.
     */
    data class Ad(@SerializedName("image") val image: String,
                  @SerializedName("url") val url: String)
}
