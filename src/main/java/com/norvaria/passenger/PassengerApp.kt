/*
 * Application entry point that publishes process-wide state through its companion: the app
 * instance, the Room database, the login flag, a service phone and the last location. onCreate
 * fills instance, db and login before any activity is created, so code elsewhere can read them. It
 * also passes every activity creation and destruction to ActivityStack.
 */
package com.norvaria.passenger

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.room.Room
import com.amap.api.maps.model.LatLng
import com.norvaria.passenger.db.TCDatabase
import com.norvaria.passenger.manager.ActivityStack
import com.norvaria.passenger.util.secretKey
import com.norvaria.passenger.util.sharedPreferences
import com.tencent.bugly.Bugly
import com.norvaria.passenger.util.userId

class PassengerApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so that the later steps, and any code reading PassengerApp.instance, see it.
        // Reading it before onCreate throws, because it is lateinit.
        instance = this
        Bugly.applicationContext = this // as Bugly.init would set it (NotificationFragment reads it); no Bugly server here
        // With fallbackToDestructiveMigration, a schema version change that has no migration drops
        // and rebuilds passenger.db, losing its rows instead of crashing.
        db = Room.databaseBuilder(this, TCDatabase::class.java, "passenger.db")
            .fallbackToDestructiveMigration()
            .build()
        // logged in while the stored credentials are there
        login = sharedPreferences.userId != null && sharedPreferences.secretKey != null
        // ActivityStack knows the open activities only through these callbacks
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // manager is nullable, and while it is null the activity is not recorded.
                ActivityStack.manager?.addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityStack.manager?.removeActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        lateinit var instance: PassengerApp
        lateinit var db: TCDatabase
        /**
         * Within this class only onCreate sets it, from the stored credentials. It is false until
         * then.
         */
        var login = false
        var servicePhone: String? = null
        /** The last located point; null while unknown. */
        var myLocation: LatLng? = null
    }
}
