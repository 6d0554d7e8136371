/*
 * Starts the Adjust SDK with a given app token and keeps the Adjust device id (adid) cached in
 * AppConfig. initialize first registers the AppLog observer, whose id callbacks add Adjust session
 * parameters. It then builds the config, starts Adjust, and adds activity callbacks that forward
 * each resume and pause to Adjust. Attribution changes go to the caller's listener if one is
 * given; otherwise they refresh the cached adid.
 */
package com.rentarel.analytics2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.blankj.utilcode.util.Utils
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.strings.StringDecoder

object AdjustTracker {

    val configKey = StringDecoder.decode("", "")

    /**
     * Each call adds another AppLog observer and another set of lifecycle callbacks, so calling it
     * twice forwards every resume and pause twice.
     */
    fun initialize(appToken: String, listener: OnAttributionChangedListener?) {
        registerObserver()

        val environment = StringDecoder.decode("", "")
        val config = AdjustConfig(Utils.getApp(), appToken, environment).apply {
            setLogLevel(LogLevel.SUPRESS)
            setSendInBackground(true)
            if (listener != null) {
                setOnAttributionChangedListener(listener)
            } else {
                // With no caller listener, an attribution change only refreshes the cached adid
                // from Adjust.
                setOnAttributionChangedListener(
                    OnAttributionChangedListener { attribution ->
                        storeAdid(attribution)
                    }
                )
            }
        }

        Adjust.onCreate(config)
        // Registered after Adjust.onCreate, so the forwarded resume and pause calls reach a
        // started SDK.
        Utils.getApp().registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    private fun storeAdid(attribution: AdjustAttribution) {
        // A null or empty adid leaves the cached value in AppConfig unchanged.
        if (Adjust.getAdid().isNullOrEmpty()) return
        AppConfig.adjustAdid = Adjust.getAdid()
    }

    /**
     * Refreshes the cache only when Adjust reports a non-empty adid, then returns Adjust's current
     * value. That value may be null even while AppConfig still holds an earlier adid.
     */
    fun getAdid(): String? {
        if (Adjust.getAdid().orEmpty().isNotEmpty()) {
            AppConfig.adjustAdid = Adjust.getAdid()
        }

        return Adjust.getAdid()
    }


    private class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
    }
}
