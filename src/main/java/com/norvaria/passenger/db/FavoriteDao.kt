/*
 * Room access to Favorite rows: inserts replace any row with the same id, and deletes match the
 * given row by primary key.
 */
package com.norvaria.passenger.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FavoriteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg favorite: Favorite)

    @Delete
    fun delete(favorite: Favorite)

    /**
     * Matches cityName exactly, and the returned LiveData emits again whenever the table changes.
     */
    @Query("select * from Favorite where cityName=:city")
    fun findFavoriteByCity(city: String): LiveData<List<Favorite>>
}
