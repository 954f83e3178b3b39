// Stand-in for AMap's map SDK (com.amap.api.maps): circles and polylines kept by the AMap stand-in
// (nothing is drawn), and the options the map style and the my-location layer are given.
package com.amap.api.maps.model

import com.amap.api.maps.AMap

class CircleOptions {
    internal var c: LatLng? = null
    internal var r = 0.0
    internal var fill = 0
    internal var stroke = 0
    internal var strokeW = 10f

    fun center(center: LatLng?) = apply { c = center }
    fun radius(radius: Double) = apply { r = radius }
    fun fillColor(color: Int) = apply { fill = color }
    fun strokeColor(color: Int) = apply { stroke = color }
    fun strokeWidth(width: Float) = apply { strokeW = width }
}

class Circle internal constructor(private val map: AMap, options: CircleOptions) {
    var center: LatLng? = options.c
    /** metres */
    @Volatile var radius = options.r
    var fillColor = options.fill
    var strokeColor = options.stroke
    var strokeWidth = options.strokeW
    var isVisible = true

    fun remove() {
        map.circles.remove(this)
    }
}

class PolylineOptions {
    internal val linePoints = mutableListOf<LatLng>()
    internal var w = 10f
    internal var c = 0xFF000000.toInt()
    internal var z = 0f
    internal var textures: List<BitmapDescriptor> = emptyList()
    internal var textureIndex: List<Int> = emptyList()

    fun add(vararg points: LatLng) = apply { linePoints.addAll(points) }
    fun addAll(points: Iterable<LatLng>) = apply { linePoints.addAll(points) }
    fun width(width: Float) = apply { w = width }
    fun color(color: Int) = apply { c = color }
    fun zIndex(zIndex: Float) = apply { z = zIndex }
    fun setCustomTexture(texture: BitmapDescriptor) = apply { textures = listOf(texture) }
    fun setCustomTextureList(list: List<BitmapDescriptor>) = apply { textures = list }
    /**
     * The index list stays in these options and is not passed on to Polyline, so it changes
     * nothing here, unlike AMap, which uses these indexes to pick each segment's texture from the
     * texture list.
     */
    fun setCustomTextureIndex(list: List<Int>) = apply { textureIndex = list }
}

class Polyline internal constructor(private val map: AMap, options: PolylineOptions) {
    var points: List<LatLng> = options.linePoints.toList()
    var width = options.w
    var color = options.c
    var zIndex = options.z
    val customTextureList = options.textures
    var isVisible = true

    fun remove() {
        map.polylines.remove(this)
    }
}

class CustomMapStyleOptions {
    var isEnable = false
    /** a style file the map would read */
    var styleDataPath: String? = null
}

class MyLocationStyle {
    internal var type = 4
    internal var intervalMs = 1000L
    internal var icon: BitmapDescriptor? = null
    internal var anchorU = 0.5f
    internal var anchorV = 0.5f
    internal var strokeW = 1f
    internal var fillColor = 0
    internal var show = true

    fun myLocationType(type: Int) = apply { this.type = type }
    /** milliseconds between two fixes */
    fun interval(interval: Long) = apply { intervalMs = interval }
    fun myLocationIcon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun strokeWidth(width: Float) = apply { strokeW = width }
    fun radiusFillColor(color: Int) = apply { fillColor = color }
    fun showMyLocation(show: Boolean) = apply { this.show = show }
}
