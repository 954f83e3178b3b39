// Stand-in for AMap's map SDK (com.amap.api.maps): a map coordinate (GCJ-02).
package com.amap.api.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
