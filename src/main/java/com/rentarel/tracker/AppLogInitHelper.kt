/*
 * Configures and starts the AppLog SDK with A/B testing, a picker, auto start and deferred deep
 * links, then asks EventTracker to replay events it stored before startup. getBDDIDSync suspends,
 * checking every 500 ms, until AppLog reports a non-empty device id.
 */
package com.rentarel.tracker

import com.blankj.utilcode.util.Utils
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.picker.Picker
import com.rentarel.strings.StringDecoder
import kotlinx.coroutines.delay

object AppLogInitHelper {
    @JvmField
    val TAG = StringDecoder.decode("", "")

    fun init(appId: String, channel: String) {
        val config = InitConfig(appId, channel)
        config.uriConfig = 1
        config.setAbEnable(true)
        config.picker = Picker(Utils.getApp(), config)
        config.isAutoStart = true
        config.isLogEnable = false
        config.enableDeferredALink()
        // Registered before AppLog.init, so the observer is already in place for any id callback
        // that init triggers.
        AppLog.addDataObserver(AppLogObserver())
        AppLog.init(Utils.getApp(), config)
        // Only queues the replay; until the tracker thread handles it, tracked events are stored
        // rather than reported.
        EventTracker.flush()
    }

    suspend fun getBDDIDSync(): String {
        // Poll until AppLog has a device id
        while (AppLog.getDid().isNullOrEmpty()) {
            delay(500)
        }
        return AppLog.getDid() ?: ""
    }

}
