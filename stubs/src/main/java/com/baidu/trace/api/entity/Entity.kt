// Stand-in for Baidu trace (com.baidu.trace.api.entity): entity search requests and answers.
package com.baidu.trace.api.entity

import com.baidu.trace.model.CoordType
import com.baidu.trace.model.LatLng
import com.baidu.trace.model.Point

class FilterCondition {
    /** Only entities with a point at or after this time (seconds). */
    var activeTime = 0L
}

class AroundSearchRequest(
    val tag: Int,
    val serviceId: Long,
    val center: LatLng,
    val radius: Double,
    val coordTypeInput: CoordType,
    val filterCondition: FilterCondition?,
    val coordTypeOutput: CoordType,
    val pageIndex: Int,
    val pageSize: Int,
)

class EntityInfo(val entityName: String, val latestLocation: Point)

class AroundSearchResponse(val tag: Int, val status: Int, val message: String, val entities: List<EntityInfo>)

class EntityListResponse(val tag: Int, val status: Int, val message: String, val entities: List<EntityInfo>)

class LocRequest(val tag: Int, val serviceId: Long)
