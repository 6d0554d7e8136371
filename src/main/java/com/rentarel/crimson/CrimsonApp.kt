/*
 * Boots the app through one AppBootstrap. Multidex is installed in attachBaseContext, before
 * onCreate calls initialize. A lifecycle listener counts the activities that are started: it
 * starts a session when the count leaves zero and ends it when the count returns to zero.
 */
package com.rentarel.crimson

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.rentarel.startup.AppBootstrap

/**
 * The app: start-up through [AppBootstrap], and its session clock as the app comes to the
 * foreground (first activity started) and goes to the background (last activity stopped).
 */
class CrimsonApp : Application() {

    val bootstrap = AppBootstrap()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        bootstrap.installMultiDex(base)
    }

    override fun onCreate() {
        super.onCreate()
        bootstrap.initialize(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Counts activities started but not yet stopped. When one activity opens another, the
            // new one starts before the old one stops, so the count goes 1, 2, 1 and no session
            // ends in between.
            private var started = 0

            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) bootstrap.startSession()
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) bootstrap.endSession()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
