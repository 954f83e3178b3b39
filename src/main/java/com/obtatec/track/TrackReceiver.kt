/*
 * Reacts to screen and GPS broadcasts using the wake lock it is given. The isHeld checks keep
 * acquire and release paired, so repeated screen-off or screen-on broadcasts do nothing, and a
 * null lock ignores them all.
 */
package com.obtatec.track

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log

/**
 * 屏幕关闭时持有唤醒锁，使轨迹采集不中断；屏幕打开或解锁后释放。GPS状态变化时记录日志。
 */
class TrackReceiver(private val wakeLock: PowerManager.WakeLock?) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> if (wakeLock?.isHeld == false) wakeLock.acquire()
            Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT -> if (wakeLock?.isHeld == true) wakeLock.release()
            "com.baidu.trace.action.GPS_STATUS" -> Log.d("TrackReceiver", "GPS status: ${intent.extras}")
        }
    }
}
