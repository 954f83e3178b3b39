// Stand-in for AMap's route search (com.amap.api.services.route): a driving route is the straight line
// from start to end, with its great-circle distance and the time it takes at a fixed 30 km/h.
package com.amap.api.services.route

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places
import com.amap.api.services.core.answer
import com.amap.api.services.core.lineDistance

class RouteSearch(context: Context) {

    private var listener: OnRouteSearchListener? = null

    fun setRouteSearchListener(listener: OnRouteSearchListener?) {
        this.listener = listener
    }

    fun calculateDriveRouteAsyn(query: DriveRouteQuery) {
        val from = query.fromAndTo.from
        val to = query.fromAndTo.to
        val metres = lineDistance(from.latitude, from.longitude, to.latitude, to.longitude).toFloat()
        val seconds = (metres / SPEED).toLong()
        val line = listOf(from, to)
        val step = DriveStep("沿直线行驶${metres.toInt()}米", "", metres, seconds.toFloat(), line)
        val path = DrivePath(metres, seconds, listOf(step), line)
        answer { listener?.onDriveRouteSearched(DriveRouteResult(query, from, to, listOf(path)), Places.OK) }
    }

    class FromAndTo(val from: LatLonPoint, val to: LatLonPoint) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            from.writeToParcel(dest, flags)
            to.writeToParcel(dest, flags)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FromAndTo> {
                override fun createFromParcel(p: Parcel) =
                    FromAndTo(LatLonPoint.CREATOR.createFromParcel(p), LatLonPoint.CREATOR.createFromParcel(p))

                override fun newArray(size: Int) = arrayOfNulls<FromAndTo>(size)
            }
        }
    }

    class DriveRouteQuery(val fromAndTo: FromAndTo, val mode: Int, val passedByPoints: List<LatLonPoint>?,
                          val avoidpolygons: List<List<LatLonPoint>>?, val avoidRoad: String?)

    interface OnRouteSearchListener {
        fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int)
        fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int)
        fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int)
        fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int)
    }

    companion object {
        /** metres per second: 30 km/h */
        private const val SPEED = 30000f / 3600
    }
}

class DriveRouteResult(val driveQuery: RouteSearch.DriveRouteQuery, val startPos: LatLonPoint, val targetPos: LatLonPoint,
                       val paths: List<DrivePath>)

/** [distance] in metres, [duration] in seconds; [polyline] is the whole line, each step has its own. */
class DrivePath(val distance: Float, val duration: Long, val steps: List<DriveStep>, val polyline: List<LatLonPoint>)

class DriveStep(val instruction: String, val road: String, val distance: Float, val duration: Float, val polyline: List<LatLonPoint>)

class WalkRouteResult

class RideRouteResult

class BusRouteResult

/** A departure time of a route; the app only names the type. */
class TimeInfo(val startTime: String)
