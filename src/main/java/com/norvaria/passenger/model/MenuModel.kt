/*
 * Describes one menu entry; with no SerializedName, JSON keys must match property names.
 */
package com.norvaria.passenger.model

data class MenuModel(
    val isDisplay: Int,
    val menuName: String,
    val menuNum: Int,
    val menuType: Int
)
