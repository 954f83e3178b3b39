// Stand-in for AMap's track SDK (com.amap.api.track.query.entity): a point of a track and its place.
package com.amap.api.track.query.entity

class Point(val lat: Double, val lng: Double)

class TrackPoint(val location: Point, val time: Long)
