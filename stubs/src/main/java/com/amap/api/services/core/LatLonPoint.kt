// Stand-in for AMap's search SDK (com.amap.api.services): a point as the app passes it to searches
// and stores it in the address history.
package com.amap.api.services.core

data class LatLonPoint(var latitude: Double, var longitude: Double)
