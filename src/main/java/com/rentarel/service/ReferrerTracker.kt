/*
 * Sends one tracking event that carries the installer package name reported by the package
 * manager.
 */
package com.rentarel.service

import com.blankj.utilcode.util.Utils
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker

/**
 * Tracks where the app was installed from.
 */
object ReferrerTracker {

    fun trackInstallReferrer() {
        val app = Utils.getApp()
        @Suppress("DEPRECATION")
        val installer = app.packageManager.getInstallerPackageName(app.packageName)
        // A null installer is sent as an empty value.
        EventTracker.track(StringDecoder.decode("", ""), mapOf(StringDecoder.decode("", "") to (installer ?: "")))
    }
}
