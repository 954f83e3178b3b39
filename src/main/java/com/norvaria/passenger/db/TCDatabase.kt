/*
 * Room database at schema version 3 holding Favorite rows, applying PointConverter throughout,
 * exposing FavoriteDao.
 */
package com.norvaria.passenger.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Favorite::class], version = 3)
@TypeConverters(PointConverter::class)
abstract class TCDatabase : RoomDatabase() {
    abstract fun dao(): FavoriteDao
}
