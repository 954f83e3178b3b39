/*
 * Kotlin extensions shared across the app: preferences under fixed names, conversions between
 * comma-separated "lat,lng" strings and the AMap types (BD-09 through CoordinateConvertor),
 * toasts, click guards, formatting, hashing and a Retrofit service on HttpFactory.client.
 * Background work runs in Anko's doAsync, and results come back in onComplete on the main thread.
 */
package com.norvaria.passenger.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.track.query.entity.TrackPoint
import com.norvaria.passenger.PassengerApp
import com.norvaria.passenger.R
import com.norvaria.passenger.network.HttpFactory
import com.norvaria.passenger.network.WebService
import com.norvaria.passenger.ui.LoginActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.startActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Copies one asset into dstDir under the same name in 1 KB chunks, creating the directory first;
 * any exception stops the copy without being reported.
 */
fun AssetManager.copyToSDCard(fileName: String, dstDir: File) {
    try {
        if (!dstDir.exists()) dstDir.mkdirs()
        this.open(fileName).use { inputStream ->
            FileOutputStream(File(dstDir, fileName)).use { fos ->
                val buffer = ByteArray(1024)
                var byteCount = 0
                while (byteCount != -1) {
                    byteCount = inputStream.read(buffer)
                    if (byteCount != -1) fos.write(buffer, 0, byteCount)
                }
                fos.flush()
            }
        }
    } catch (e: Exception) {
    }

}

/**
 * Login data (user id, secret key, phone) lives in the "config" file; appConfig is a separate
 * file.
 */
val Context.sharedPreferences: SharedPreferences
    get() = applicationContext.getSharedPreferences("config", Context.MODE_PRIVATE)

/**
 * Throws when the fragment is not attached, because context is null then.
 */
val Fragment.sharedPreferences: SharedPreferences
    get() = context!!.sharedPreferences

val Context.appConfig: SharedPreferences
    get() = applicationContext.getSharedPreferences("appConfig", Context.MODE_PRIVATE)

val Fragment.appConfig: SharedPreferences
    get() = context!!.appConfig

/**
 * Puts every pair into one editor. A null value removes its key, and an unsupported type throws
 * before apply is reached, so none of the pairs is saved.
 */
inline fun SharedPreferences.put(vararg params: Pair<String, Any?>) {
    edit().apply {
        params.forEach {
            val value = it.second
            when (value) {
                is String -> putString(it.first, value)
                is Int -> putInt(it.first, value)
                is Float -> putFloat(it.first, value)
                is Long -> putLong(it.first, value)
                is Boolean -> putBoolean(it.first, value)
                null -> remove(it.first)
                else -> throw IllegalAccessException("only support String,Int,Float,Long,Boolean")
            }
        }
        // apply writes to disk in the background, while reads in the same process see the new
        // values at once.
        apply()
    }
}

/**
 * These read the keys stored by put at sign-in; each is null until then.
 */
val SharedPreferences.userId: String?
    get() = getString("user_id", null)

val SharedPreferences.secretKey: String?
    get() = getString("secret_key", null)

val SharedPreferences.phone: String?
    get() = getString("phone_num", null)

/**
 * Adds the divider drawable that matches the orientation; any other value adds nothing, and
 * calling this twice stacks two decorations.
 */
fun RecyclerView.setDivider(orientation: Int) {
    when (orientation) {
        DividerItemDecoration.HORIZONTAL -> {
            val horDecoration = DividerItemDecoration(context.applicationContext, orientation)
            horDecoration.setDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.divider_horizontal)!!)
            addItemDecoration(horDecoration)
        }

        DividerItemDecoration.VERTICAL -> {
            val verDecoration = DividerItemDecoration(context.applicationContext, orientation)
            verDecoration.setDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.divider_vertical)!!)
            addItemDecoration(verDecoration)
        }
    }
}

/**
 * Reads the time from the Date header of an HTTP response on a background thread and hands it to
 * onSuccess on the main thread. When the response has no Date header, uc.date is 0 and the
 * Calendar reads the epoch.
 */
fun Any.getNetTime(onSuccess: (Calendar?) -> Unit) {
    doAsync {
        // the Date header of the server, through the same setting as every request (HttpFactory.backend)
        val uc = HttpFactory.backend("https://www.baidu.com/".toHttpUrl()).toUrl().openConnection()
        // a failed connection leaves the time null
        val connected = try { uc?.connect(); true } catch (e: IOException) { false }
        var calendar: Calendar? = null
        if (uc != null && connected) {
            calendar = Calendar.getInstance()
            calendar.timeInMillis = uc.date
        }
        onComplete {
            onSuccess(calendar)
        }
    }
}

/**
 * 将高德LatLonPoint 类型的经纬度转换成高德LatLng 类型的经纬度
 */
fun LatLonPoint.convert2LatLng() = LatLng(latitude, longitude)

/**
 * Gives the "lat,lng" form, latitude first, that the String converters below expect.
 */
fun LatLonPoint.convert2String() = "${latitude},${longitude}"

/**
 * 将以逗号分隔的坐标转换成高德地图的坐标
 */
fun String.convert2LatLng() = this.split(",").let {
    // Text without a comma throws IndexOutOfBoundsException, and a part that is not a number
    // throws NumberFormatException.
    LatLng(it[0].toDouble(), it[1].toDouble())
}


/**
 * 将以逗号分隔的百度坐标转换成高德火星坐标
 */
fun String.convert2Gcj02LatLng() = this.split(",").let {
    // The text is BD-09; the result is a GCJ-02 LatLng for the AMap map.
    CoordinateConvertor.bd09_To_Gcj02(it[0].toDouble(), it[1].toDouble()).let {
        LatLng(it.latitude, it.longitude)
    }
}

/**
 * 将以逗号分隔的坐标转换成高德LatLonPoint 类型的坐标
 */
fun String.convert2LatLonPoint() = this.split(",").let {
    LatLonPoint(it[0].toDouble(), it[1].toDouble())
}

/**
 * 将高德地图的坐标转换成高德LatLonPoint类型的坐标
 */
fun LatLng.convert2LatLonPoint() = LatLonPoint(latitude, longitude)

/**
 * Returns BD-09 values inside the AMap LatLng type.
 */
fun LatLng.convert2BDLatLng() = CoordinateConvertor.gcj02_To_Bd09(latitude, longitude)

/**
 * 高德轨迹SDK的TrackPoint转高德LatLng
 */
fun TrackPoint.convert2LatLng() = LatLng(location.lat, location.lng)


/**
 * Throws when the fragment has no activity.
 */
fun Fragment.color(resId: Int) =
        this.activity?.color(resId)!!

fun Activity.color(resId: Int) =
        ContextCompat.getColor(applicationContext, resId)

fun Context.color(resId: Int) =
        ContextCompat.getColor(applicationContext, resId)

/**
 * Builds, styles and shows a short toast 100 dp above the bottom, and returns it so the caller can
 * cancel it.
 */
fun Context.myToast(message: CharSequence): Toast {
    val result = Toast.makeText(this, message, Toast.LENGTH_SHORT).run {
        // a text toast has no view of its own where the system draws it
        view?.setBackgroundResource(R.drawable.shape_toast)
        view?.findViewById<TextView>(android.R.id.message)?.also {
            it.setTextColor(Color.WHITE)
            it.textSize = 14f
        }
        setGravity(Gravity.BOTTOM, 0, dip(100))
        this
    }
    result.show()
    return result
}

fun Fragment.myToast(message: CharSequence) = context!!.myToast(message)

fun Activity.myToast(message: CharSequence) = applicationContext!!.myToast(message)


/**
 * Up to 999 metres it prints whole metres, e.g. 350f gives "350米"; beyond that it prints
 * kilometres with one decimal, e.g. 1500f gives "1.5公里".
 */
fun Float.convertToKilometre(): String {
    return if (this in 0f..999f) "${String.format("%.0f", this)}米" else String.format("%.1f公里", this.div(1000))
}

fun Int.convertToKilometre() = this.toFloat().convertToKilometre()


/**
 * Produces the hex digest in lower case with two digits per byte, so byte 0x0a becomes "0a" and
 * the result is always 32 characters.
 */
fun String.md5(): String {
    return MessageDigest.getInstance("MD5")?.run {
        this@md5.toByteArray().let {
            val sb = StringBuffer()
            digest(it).forEach {
                val h = 0xff and it.toInt()
                if (h < 16) {
                    sb.append('0')
                }
                sb.append(Integer.toHexString(h))
            }
            sb.toString()
        }
    } ?: throw NullPointerException()
}


/**
 * ViewModel中获取网络请求类的快捷方法
 */
val ViewModel.netRepository: WebService
    get() = Retrofit.Builder()
            .baseUrl("https://backend.example:8081/server/mobile/")
            .client(HttpFactory.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(WebService::class.java)

/**
 * BaseQuickAdapter套用DiffCallback刷新数据的扩展函数
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>.setNewDataByDiff(newList: List<T>) {
    // The diff is computed off the main thread against the current data. The list is then replaced
    // and the updates dispatched on the main thread, so the adapter's data and its views change
    // together.
    doAsync {
        val diffResult = DiffUtil.calculateDiff(DiffCallback(data, newList), true)
        onComplete {
            data.clear()
            data.addAll(newList)
            diffResult.dispatchUpdatesTo(this@setNewDataByDiff)
        }
    }
}


/**
 * Returns the activity-scoped instance, created on the first call and reused afterwards.
 */
inline fun <reified T : ViewModel> FragmentActivity.bindViewModel(): T {
    return ViewModelProviders.of(this).get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.bindViewModel(): T {
    return ViewModelProviders.of(this).get(T::class.java)
}

/**
 * Takes "lat,lng" in GCJ-02 and returns the BD-09 point in the same text form.
 */
fun String.toBD09(): String {
    return split(",").let {
        CoordinateConvertor.gcj02_To_Bd09(it[0].toDouble(), it[1].toDouble()).let {
            "${it.latitude},${it.longitude}"
        }
    }
}


/**
 * 已登录时执行onClick，未登录时跳转到登录页
 */
fun View.setOnClickListenerWithAuth(onClick: (v: View) -> Unit) {
    // Reads PassengerApp.login at click time, so after a later sign-in the same listener runs
    // onClick.
    setOnClickListener {
        if (PassengerApp.login) onClick(this)
        else {
            context.startActivity<LoginActivity>()
        }
    }
}


/**
 * 将yyyy-MM-dd HH:mm:ss 格式的时间字符串转换为Date对象
 */
@Throws(ParseException::class)
fun String.toDate(): Date {
    // Parses in the device's default time zone; text in any other form throws ParseException.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this)
}

/**
 * Opens the dialler with the number filled in; it does not place the call.
 */
fun Context.makeDial(phone: String) {
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

/**
 * Turns seconds into minutes and seconds: 125 gives "2分5秒".
 */
fun Long.formatTime() = "${div(60)}分${rem(60)}秒"

fun Any.toJson(): String = Gson().toJson(this)

fun Context.tintDrawable(id: Int, color: Int): Drawable {
    return DrawableCompat.wrap(getDrawable(id)).apply {
        DrawableCompat.setTint(this, color)
    }
}

/**
 * 设置文本大小的快捷方法
 */
fun BaseViewHolder.setTextSize(id: Int, size: Float): BaseViewHolder {
    // The size is in sp, as TextView.setTextSize(Float) takes it.
    val view = getView<TextView>(id)
    view.textSize = size
    return this
}


/**
 * Compares element counts and ignores order: [a, a, b] equals [b, a, a] but not [a, b, b].
 */
fun List<Any>.equal(other: List<Any>): Boolean {
    return groupingBy { it }.eachCount() == other.groupingBy { it }.eachCount()
}

/**
 * One timestamp is shared by every view that uses setOnClickListenerWithDelay, so a click on one
 * view also blocks clicks on the others for a second.
 */
private var lastClickTime = 0L
private const val MIN_CLICK_DELAY_TIME = 1000
fun View.setOnClickListenerWithDelay(onClick: (v: View) -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        var flag = false
        // Every click, taken or not, resets lastClickTime, so taps 600 ms apart keep being ignored
        // after the first.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true
        }
        lastClickTime = currentTime
        if (flag) {
            onClick(this)
        }
    }
}
