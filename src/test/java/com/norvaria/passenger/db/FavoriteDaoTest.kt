/*
 * Checks that a saved favourite comes back only for its own city, and that its point keeps both
 * coordinates after the round trip through Room.
 */
package com.norvaria.passenger.db

import android.os.Looper
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.amap.api.services.core.LatLonPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoriteDaoTest {

    @Test
    fun savedAddressComesBackForItsCityOnly() {
        // The query executor runs inline, so the LiveData queries run on the calling thread
        // instead of a background pool.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TCDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
        db.dao().insert(Favorite("p1", "CityA", "Station", "1 Main St", "100001", LatLonPoint(30.5, 114.25)))
        var inA: List<Favorite>? = null
        var inB: List<Favorite>? = null
        db.dao().findFavoriteByCity("CityA").observeForever { inA = it }
        db.dao().findFavoriteByCity("CityB").observeForever { inB = it }
        // Idling the main looper delivers the queued LiveData values to both observers before the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Station"), inA!!.map { it.poiName })
        assertEquals(30.5, inA!![0].point.latitude, 0.0)
        assertEquals(114.25, inA!![0].point.longitude, 0.0)
        assertTrue(inB!!.isEmpty())
        db.close()
    }
}
