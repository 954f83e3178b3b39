/*
 * Factory that returns a new, empty, mutable list of map bitmap descriptors on each call.
 */
package com.norvaria.passenger.ui

import com.amap.api.maps.model.BitmapDescriptor

internal object CustomTextureListFactory : () -> List<BitmapDescriptor> {
    override fun invoke(): MutableList<BitmapDescriptor> {
        return ArrayList()
    }
}
