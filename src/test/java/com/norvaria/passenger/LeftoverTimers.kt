package com.norvaria.passenger

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire's listener: after each test, empties the queue of every unnamed java.util.Timer still running (the app names
 * none; the backend's HTTP server names its own). The app's timers outlive the screens that tests leave open (the home
 * screen cancels its nearby-car poll only when it is destroyed), and one process here runs many tests, so their requests
 * would go out with the next test's sign-in half read and be answered 403, which signs that test out.
 */
class LeftoverTimers : RunListener() {
    override fun testFinished(description: Description) {
        Thread.getAllStackTraces().keys.filter { it.javaClass.name == "java.util.TimerThread" && it.name.startsWith("Timer-") }.forEach { thread ->
            val queue = thread.javaClass.getDeclaredField("queue").apply { isAccessible = true }.get(thread)
            synchronized(queue) { queue.javaClass.getDeclaredMethod("clear").apply { isAccessible = true }.invoke(queue) }
        }
    }
}
