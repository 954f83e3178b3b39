// Stand-in for Baidu trace (com.baidu.trace.model): the plain value types of the trace stand-in
// (see LBSTraceClient).
package com.baidu.trace.model

/** A coordinate; the stand-in keeps coordinates as given (no conversion between coordinate types). */
class LatLng(@JvmField var latitude: Double, @JvmField var longitude: Double) {
    override fun toString() = "LatLng[latitude=$latitude, longitude=$longitude]"
}

enum class CoordType { wgs84, gcj02, bd09ll }

enum class LocationMode { High_Accuracy, Battery_Saving, Device_Sensors }

enum class SortType { asc, desc }

enum class TransportMode { driving, riding, walking }

class ProcessOption {
    var needDenoise = false
    var needMapMatch = false
    var needVacuate = false
    var transportMode = TransportMode.driving
    var radiusThreshold = 0
}

/** A track point: locTime in seconds, speed in km/h, radius/height in metres, direction in degrees. */
class Point @JvmOverloads constructor(
    val location: LatLng = LatLng(0.0, 0.0),
    val locTime: Long = 0,
    val coordType: CoordType = CoordType.bd09ll,
    val radius: Double = 0.0,
    val direction: Double = 0.0,
    val speed: Double = 0.0,
    val height: Double = 0.0,
)

/** A fix as the app builds it from a latest point; time is "yyyy-MM-dd HH:mm:ss". */
class TraceLocation(
    val tag: Int,
    val status: Int,
    val message: String?,
    val provider: String?,
    val buildingId: String?,
    val floor: String?,
    val latitude: Double,
    val longitude: Double,
    val coordType: CoordType,
    val radius: Double,
    val direction: Double,
    val speed: Float,
    val height: Int,
    val time: String?,
)
