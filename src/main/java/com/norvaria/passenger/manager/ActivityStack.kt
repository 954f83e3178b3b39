/*
 * Keeps a process-wide record of open activities, oldest first, and finishes them singly, by
 * class, or all at once. The single instance and its backing Stack are created together the first
 * time manager is read, and the constructor is private, so every method runs only after that read
 * has set up the stack. Activities enter through addActivity and leave through removeActivity or
 * finishActivity; lookups by class match only the exact runtime class, while finishToActivity also
 * accepts subclasses.
 */
package com.norvaria.passenger.manager

import android.app.Activity
import java.util.Stack

class ActivityStack private constructor() {
    fun addActivity(activity: Activity) {
        mActivityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        mActivityStack.remove(activity)
    }

    fun finishAllActivity() {
        while (!mActivityStack.empty()) {
            // Pops from the top, so the newest activity is finished first.
            mActivityStack.pop()?.finish()
        }
    }

    fun finishActivity(cls: Class<*>) {
        // iterate over a copy, finishActivity removes from the stack
        for (activity in mActivityStack.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    fun finishActivity(activity: Activity) {
        mActivityStack.remove(activity)
        activity.finish()
    }

    fun checkActivity(cls: Class<*>): Boolean {
        for (activity in mActivityStack) {
            if (activity.javaClass == cls) {
                return true
            }
        }
        return false
    }

    fun <T> findActivity(cls: Class<T>): T? {
        for (activity in mActivityStack) {
            if (activity.javaClass == cls) {
                // Returns the oldest matching activity; the cast is unchecked.
                return activity as T
            }
        }
        return null
    }

    fun findTopActivity(): Activity {
        // Throws on an empty stack, since lastIndex is then -1.
        return mActivityStack[mActivityStack.lastIndex]
    }

    fun <T : Activity> finishToActivity(actCls: Class<T>, isIncludeSelf: Boolean): Boolean {
        val finishes = ArrayList<Activity>()
        (mActivityStack.lastIndex downTo 0).forEach {
            val act = mActivityStack[it]
            if (actCls.isAssignableFrom(act.javaClass)) {
                for (i in finishes) {
                    i.finish()
                }
                return true
            } else {
                if (it == mActivityStack.lastIndex && isIncludeSelf) {
                    finishes.add(act)
                } else if (it != mActivityStack.lastIndex) {
                    finishes.add(act)
                }
            }
        }
        return false
    }

    companion object {
        private lateinit var mActivityStack: Stack<Activity>

        var manager: ActivityStack? = null
            get() {
                // The getter assigns through the property first, then creates the stack.
                if (field == null) {
                    manager = ActivityStack()
                    mActivityStack = Stack<Activity>()
                }
                return field
            }
    }
}
