// Stand-in for Anko (org.jetbrains.anko): doAsync with onComplete/uiThread, and Context.runOnUiThread.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

private fun onMain(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post(f)
}

/** The receiver of a doAsync task: holds its caller weakly, so a finished screen is not kept alive. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs the task on a background thread; an exception ends the task and is kept in the Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> { context.task() }
}

/** Posts f to the main thread with the caller (null once it is gone). */
fun <T> AnkoAsyncContext<T>.onComplete(f: (T?) -> Unit) {
    val ref = weakRef.get()
    mainHandler.post { f(ref) }
}

/** Runs f on the main thread with the caller; false if the caller is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    onMain { f(ref) }
    return true
}

fun Context.runOnUiThread(f: Context.() -> Unit) = onMain { f() }
