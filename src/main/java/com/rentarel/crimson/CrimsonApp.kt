package com.rentarel.crimson

import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.rentarel.startup.AppBootstrap

/**
 * The app: start-up through [AppBootstrap], and its session clock as the app comes to the
 * foreground and goes to the background.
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
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = bootstrap.startSession()

            override fun onStop(owner: LifecycleOwner) = bootstrap.endSession()
        })
    }
}
