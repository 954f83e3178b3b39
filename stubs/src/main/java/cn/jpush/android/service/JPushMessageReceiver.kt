// Stand-in for JPush (cn.jpush.android.service): the base of the app's push receiver. No push arrives
// here, so a broadcast it gets is ignored.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
