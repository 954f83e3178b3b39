// Stand-in for JPush (cn.jpush.android.service): the base of the app's push service; it offers no binding.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
