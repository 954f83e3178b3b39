// Stand-in for AMap's map SDK (com.amap.api.maps): markers kept by the AMap stand-in (nothing is drawn)
// and their icons (the bitmap of a resource, a bitmap or a view drawn at the time of the call).
package com.amap.api.maps.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.animation.Animation

class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var iconDescriptor: BitmapDescriptor? = null
    internal var anchorU = 0.5f
    internal var anchorV = 1f
    internal var infoWindow = true
    internal var z = 0f
    internal var drag = false
    internal var titleText: String? = null
    internal var snippetText: String? = null

    fun position(latLng: LatLng?) = apply { this.latLng = latLng }
    fun icon(icon: BitmapDescriptor?) = apply { iconDescriptor = icon }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun infoWindowEnable(enable: Boolean) = apply { infoWindow = enable }
    fun zIndex(zIndex: Float) = apply { z = zIndex }
    fun draggable(draggable: Boolean) = apply { drag = draggable }
    fun title(title: String?) = apply { titleText = title }
    fun snippet(snippet: String?) = apply { snippetText = snippet }
}

class Marker internal constructor(private val map: AMap, options: MarkerOptions) {
    @Volatile var position: LatLng? = options.latLng
    var icon: BitmapDescriptor? = options.iconDescriptor
    val anchorU = options.anchorU
    val anchorV = options.anchorV
    var title: String? = options.titleText
    var snippet: String? = options.snippetText
    var zIndex = options.z
    var isDraggable = options.drag
    var isInfoWindowEnable = options.infoWindow
    var isClickable = true
    var isVisible = true
    var alpha = 1f
    /** degrees */
    var rotateAngle = 0f
    private var animation: Animation? = null

    val isRemoved get() = this !in map.markers

    fun setAnimation(animation: Animation?) {
        this.animation = animation
    }

    /** Runs the animation on the main thread; its listener is read when it starts and when it ends. */
    fun startAnimation(): Boolean {
        val a = animation ?: return false
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            a.listener?.onAnimationStart()
            a.apply(this, 0f)
            handler.postDelayed({
                a.apply(this, 1f)
                a.listener?.onAnimationEnd()
            }, a.duration)
        }
        return true
    }

    fun remove() {
        map.markers.remove(this)
    }
}

class BitmapDescriptor internal constructor(private var load: (() -> Bitmap?)?) {
    private var image: Bitmap? = null

    /** Loaded on first use; null after [recycle] or when it could not be loaded. */
    val bitmap: Bitmap?
        get() {
            load?.let { image = it(); load = null }
            return image
        }
    val width get() = bitmap?.width ?: 0
    val height get() = bitmap?.height ?: 0

    fun recycle() {
        load = null
        image?.recycle()
        image = null
    }
}

object BitmapDescriptorFactory {
    /** Set by the first MapView; resources are read through it. */
    internal var context: Context? = null

    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor { context?.let { BitmapFactory.decodeResource(it.resources, resId) } }

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor { bitmap }

    /** Draws the view as it is now, measured at its wanted size. */
    @JvmStatic
    fun fromView(view: View): BitmapDescriptor {
        val any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(any, any)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDescriptor { bitmap }
    }
}
