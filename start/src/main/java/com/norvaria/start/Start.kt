package com.norvaria.start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norvaria.backend.BackendServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The start: runs the app in Robolectric, its host, and acts as the touch screen. It reads one command a
 * line from standard input: `tap ID`, `type ID TEXT`, `swipe ID` (a pager to its next page, a number wheel one step on), `back`, `wait SECONDS`, `screen`, `shot FILE.png`,
 * `quit`. Started by start/run, which starts the backend stand-in and sets the setting that points the
 * app at it.
 */
fun main(args: Array<String>) {
    val server = BackendServer.start(0, System.getProperty("start.step", "5000").toLong())
    // the setting that points the app at this machine
    System.setProperty("passenger.backend", "http://127.0.0.1:${server.port()}")
    // as on a device: Retrofit answers on the main thread only where the VM is Dalvik
    System.setProperty("java.vm.name", "Dalvik")
    println("backend stand-in on 127.0.0.1:${server.port()}")
    val result = JUnitCore.runClasses(Session::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class Session {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top get() = stack.last().get()

    @Test
    fun run() {
        val pm = app.packageManager
        val info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        // the user allows what the app asks for
        info.requestedPermissions?.let { shadowOf(app).grantPermissions(*it) }
        System.getProperty("start.at")?.split(",")?.let { (lat, lng) -> setLocation(lat.toDouble(), lng.toDouble()) }
        val launch = System.getProperty("start.activity")?.takeIf { it.isNotEmpty() }
            ?.let { Intent().setComponent(ComponentName(app.packageName, if (it.startsWith(".")) app.packageName + it else it)) }
            ?: pm.getLaunchIntentForPackage(app.packageName)!!
        open(launch)
        settle(1.0)
        println("started: ${top.javaClass.name}")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val parts = line.split(" ", limit = 3)
            val rest = line.substring(parts[0].length).trim() // a view's id name or its whole text
            try {
                when (parts[0]) {
                    "tap" -> find(rest)?.let { tap(it) } ?: println("no view $rest")
                    "type" -> (find(parts[1]) as? TextView)?.setText(parts.getOrElse(2) { "" }) ?: println("no text view ${parts[1]}")
                    "swipe" -> if (!swipe(find(rest))) println("no pager or picker $rest")
                    "back" -> top.onBackPressed()
                    "wait" -> settle(parts[1].toDouble())
                    "screen" -> {}
                    "shot" -> shot(File(parts[1]))
                    "quit" -> break
                    else -> println("commands: tap ID | type ID TEXT | swipe ID | back | wait SECONDS | screen | shot FILE.png | quit")
                }
                settle(0.2)
                if (parts[0] == "screen") screen()
            } catch (e: Throwable) {
                println("error: $e")
                e.printStackTrace(System.out)
            }
            if (stack.isEmpty()) { println("the app has closed"); break }
        }
    }

    private fun setLocation(lat: Double, lng: Double) {
        val lm = app.getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(lm).setProviderEnabled(provider, true)
            shadowOf(lm).simulateLocation(Location(provider).apply {
                latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 10f
            })
        }
    }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Robolectric.buildActivity(cls, intent).setup().visible())
    }

    /** Runs the clock and the main looper for that many seconds, letting network threads answer meanwhile. */
    private fun settle(seconds: Double) {
        var left = (seconds * 1000).toLong()
        do {
            val step = minOf(left, 100L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            follow()
            left -= step
        } while (left > 0)
    }

    /** Follows the app's own navigation: started activities come on top, finished ones go with their result. */
    private fun follow() {
        while (true) {
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component?.packageName != null) {
                if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
                    val i = stack.indexOfFirst { !it.get().isFinishing && it.get().javaClass.name == next.component!!.className }
                    if (i >= 0) {
                        while (stack.size > i + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
                        stack.last().newIntent(next).resume(); continue
                    }
                }
                stack.lastOrNull()?.pause()?.stop()
                open(next); continue
            }
            val i = stack.indexOfFirst { it.get().isFinishing }
            if (i < 0) return
            val done = stack.removeAt(i)
            val caller = stack.getOrNull(i - 1)?.get()
            val sa = shadowOf(done.get())
            done.pause().stop().destroy()
            if (caller != null && i == stack.size) {
                val forResult = shadowOf(caller).nextStartedActivityForResult
                if (sa.resultIntent != null || forResult != null)
                    shadowOf(caller).receiveResult(forResult?.intent ?: Intent(), sa.resultCode, sa.resultIntent)
                stack.last().start().resume()
            }
        }
    }

    private fun roots(): List<View> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        return listOfNotNull(dialog?.window?.decorView, top.window.decorView)
    }

    private fun find(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().firstNotNullOfOrNull { if (id != 0) it.findViewById<View>(id) else null }
            ?: roots().firstNotNullOfOrNull { findText(it, name) }
    }

    /** Taps the view itself, or the nearest clickable row holding it, or its item of a list, as a finger on its text would. */
    private fun tap(v: View) {
        var p: View = v
        while (!p.isClickable && p.parent is View && p.parent !is AdapterView<*>) p = p.parent as View
        val list = p.parent as? AdapterView<*>
        when {
            p.isClickable -> p.performClick()
            list != null -> list.getPositionForView(p).let { list.performItemClick(p, it, list.getItemIdAtPosition(it)) }
            else -> v.performClick()
        }
    }

    /** Swipes a pager to its next page, or turns a number wheel (or the wheel showing this text) one step on, as a finger would. */
    private fun swipe(v: View?): Boolean {
        when (val w = (v?.parent as? NumberPicker) ?: v) {
            is ViewPager -> w.currentItem += 1
            // a drag up by one row of its three-row wheel: it steps to its next value and tells its listeners
            is NumberPicker -> w.scrollBy(0, -w.height / 3)
            else -> return false
        }
        return true
    }

    /** A view whose text is the given word, for buttons that have no id name of their own. */
    private fun findText(v: View, text: String): View? {
        if (v.isShown && v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private var toastsSeen = 0

    private fun screen() {
        println("activity: ${top.javaClass.name}")
        if (ShadowToast.shownToastCount() > toastsSeen) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        toastsSeen = ShadowToast.shownToastCount()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
            println("dialog: ${d.javaClass.name}"); dump(d.window!!.decorView, "  ")
        }
        dump(top.window.decorView, "")
    }

    private fun dump(v: View, indent: String) {
        if (!v.isShown) return
        val name = if (v.id != View.NO_ID) try { app.resources.getResourceEntryName(v.id) } catch (e: Exception) { null } else null
        val text = when (v) {
            is EditText -> "[${v.text}]" + (v.hint?.let { " hint=$it" } ?: "")
            is TextView -> v.text.toString()
            else -> null
        }?.replace("\n", " ")
        if (name != null || !text.isNullOrEmpty()) println("$indent${name ?: "-"} (${v.javaClass.simpleName})${text?.let { ": $it" } ?: ""}")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), indent)
    }

    private fun shot(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
            val c = Canvas(bitmap); c.translate(((root.width - d.width) / 2).toFloat(), ((root.height - d.height) / 2).toFloat()); d.draw(c)
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $file")
    }
}
