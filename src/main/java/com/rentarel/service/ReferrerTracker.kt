package com.rentarel.service

import com.blankj.utilcode.util.Utils
import com.rentarel.common.MmkvStore
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker

/**
 * Tracks where the app was installed from, once per install.
 */
object ReferrerTracker {

    private val trackedKey = StringDecoder.decode("", "")

    fun trackInstallReferrer() {
        if (MmkvStore.getBoolean(trackedKey)) return
        val app = Utils.getApp()
        @Suppress("DEPRECATION")
        val installer = app.packageManager.getInstallerPackageName(app.packageName)
        EventTracker.track(StringDecoder.decode("", ""), mapOf(StringDecoder.decode("", "") to (installer ?: "")))
        MmkvStore.put(trackedKey, true)
    }
}
