/*
 * Runs fire-and-forget tasks on one shared cached thread pool, which is built on first use. Its
 * threads are named newThreadPool_0, newThreadPool_1 and so on.
 */
package com.norvaria.passenger.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

private val newThreadPool: ExecutorService by lazy {
    Executors.newCachedThreadPool(object : ThreadFactory {
        var count = 0
        override fun newThread(r: Runnable?): Thread {
            val thread = Thread(r, "newThreadPool_${count++}")
            // An uncaught exception prints the thread name and the stack trace.
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                println(t.name)
                e.printStackTrace()
            }
            return thread
        }

    })
}

/**
 * Returns no result or handle for the task.
 */
fun newThread(r: () -> Unit) {
    newThreadPool.execute {
        r()
    }
}
