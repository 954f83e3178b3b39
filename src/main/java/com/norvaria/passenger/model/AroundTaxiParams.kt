package com.norvaria.passenger.model

/**
 * 附近车辆的参数
 */
data class AroundTaxiParams(var latitude: Double, var longitude: Double, var city: String)
