/*
 * A saved place stored by Room, keyed by id; its point column is persisted as a single text value
 * through PointConverter.
 */
package com.norvaria.passenger.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.amap.api.services.core.LatLonPoint

@Entity
class Favorite(@PrimaryKey var id: String,
               val cityName: String,
               val poiName: String,
               val address: String,
               val adCode: String,
               @TypeConverters(PointConverter::class) val point: LatLonPoint)
