/*
 * LRU cache of map bitmap descriptors keyed by string. Any descriptor that is evicted, removed or
 * replaced is recycled at once. maxSize counts entries, because sizeOf is not overridden.
 */
package com.norvaria.passenger.ui

import android.util.LruCache
import com.amap.api.maps.model.BitmapDescriptor

class BitmapCache(maxSize: Int) : LruCache<String, BitmapDescriptor>(maxSize) {
    override fun entryRemoved(evicted: Boolean, key: String?, oldValue: BitmapDescriptor?,
                              newValue: BitmapDescriptor?) {
        oldValue?.recycle()
    }
}
