// Stand-in for JPush (cn.jpush.android.api): no push server here; the alias is only remembered.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    /** The alias last set (the user id at login); nothing is sent anywhere. */
    @JvmStatic
    var alias: String? = null
        private set

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String?) {
        this.alias = alias
    }
}
