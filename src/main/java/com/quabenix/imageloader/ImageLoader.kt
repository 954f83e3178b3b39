/*
 * Adds ImageView.load overloads that send a resource id, bitmap, drawable, Uri, file or string to
 * the GlideApp request builder and show the image in the view. Every overload runs the same chain.
 * It binds the request to the view, loads the source, and can add a circular crop and a
 * placeholder. It then starts the request with into, which targets the same view.
 */
package com.quabenix.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes

import java.io.File

/**
 * 根据[resId]加载图片到[ImageView]
 * [isCircle] 是否显示圆形图
 * [placeholder] 缺省图
 */
fun ImageView.load(
    resId: Int?,
    isCircle: Boolean = false,
    @DrawableRes placeholder: Int? = null
) {
    // Passing the view to with ties the request to the lifecycle of the activity or fragment that
    // holds it.
    GlideApp
        .with(this)
        .load(resId)
        .apply {
            // With isCircle left false, no crop is requested here.
            if (isCircle) {
                circleCrop()
            }
            // The placeholder drawable shows in the view while the request loads. A null value
            // sets none.
            if (placeholder != null) {
                placeholder(placeholder)
            }
        }
        .into(this)
}

/**
 * 根据[bitmap]加载图片到[ImageView]
 * [isCircle] 是否显示圆形图
 * [placeholder] 缺省图
 */
fun ImageView.load(
    bitmap: Bitmap?,
    isCircle: Boolean = false,
    @DrawableRes placeholder: Int? = null
) {
    GlideApp
        .with(this)
        .load(bitmap)
        .apply {
            if (isCircle) {
                circleCrop()
            }
            if (placeholder != null) {
                placeholder(placeholder)
            }
        }
        .into(this)
}

/**
 * 根据[drawable]加载图片到[ImageView]
 * [isCircle] 是否显示圆形图
 * [placeholder] 缺省图
 */
fun ImageView.load(
    drawable: Drawable?,
    isCircle: Boolean = false,
    @DrawableRes placeholder: Int? = null
) {
    GlideApp
        .with(this)
        .load(drawable)
        .apply {
            if (isCircle) {
                circleCrop()
            }
            if (placeholder != null) {
                placeholder(placeholder)
            }
        }
        .into(this)
}

/**
 * 根据[uri]加载图片到[ImageView]
 * [isCircle] 是否显示圆形图
 * [placeholder] 缺省图
 */
fun ImageView.load(
    uri: Uri?,
    isCircle: Boolean = false,
    @DrawableRes placeholder: Int? = null
) {
    GlideApp
        .with(this)
        .load(uri)
        .apply {
            if (isCircle) {
                circleCrop()
            }
            if (placeholder != null) {
                placeholder(placeholder)
            }
        }
        .into(this)
}

/**
 * 根据[file]加载图片到[ImageView]
 * [isCircle] 是否显示圆形图
 * [placeholder] 缺省图
 */
fun ImageView.load(
    file: File?,
    isCircle: Boolean = false,
    @DrawableRes placeholder: Int? = null
) {
    GlideApp
        .with(this)
        .load(file)
        .apply {
            if (isCircle) {
                circleCrop()
            }
            if (placeholder != null) {
                placeholder(placeholder)
            }
        }
        .into(this)
}

/**
 * 根据[string]加载图片到[ImageView]
 * [isCircle] 是否显示圆形图
 * [placeholder] 缺省图
 */
fun ImageView.load(
    string: String?,
    isCircle: Boolean = false,
    @DrawableRes placeholder: Int? = null
) {
    GlideApp
        .with(this)
        .load(string)
        .apply {
            if (isCircle) {
                circleCrop()
            }
            if (placeholder != null) {
                // The placeholder handling here matches every other overload, so a change to one
                // should be copied to all six.
                placeholder(placeholder)
            }
        }
        .into(this)
}
