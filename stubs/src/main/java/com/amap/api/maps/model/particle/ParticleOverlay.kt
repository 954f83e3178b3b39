// Stand-in for AMap's map SDK (com.amap.api.maps): weather particle layers (sunny 0, rain 1, snow 2,
// haze 3) kept by the AMap stand-in; nothing is drawn.
package com.amap.api.maps.model.particle

import com.amap.api.maps.AMap

class ParticleOverlayOptions internal constructor(val type: Int)

object ParticleOverlayOptionsFactory {
    const val PARTICLE_TYPE_SUNNY = 0
    const val PARTICLE_TYPE_RAIN = 1
    const val PARTICLE_TYPE_SNOWY = 2
    const val PARTICLE_TYPE_HAZE = 3

    @JvmStatic
    fun defaultOptions(type: Int) = listOf(ParticleOverlayOptions(type))
}

class ParticleOverlay internal constructor(private val map: AMap, val options: ParticleOverlayOptions) {
    private var visible = true

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun isVisible() = visible

    fun remove() {
        map.particleOverlays.remove(this)
    }
}
