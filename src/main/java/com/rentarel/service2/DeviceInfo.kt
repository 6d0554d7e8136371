package com.rentarel.service2

import android.os.Build
import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.Utils
import com.bytedance.applog.AppLog
import com.ishumei.smantifraud.SmAntiFraud
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.deviceinfo.UserCheatListener
import com.rentarel.deviceinfo.EventTracker
import com.rentarel.sdkinit.SdkInitializer
import com.rentarel.strings.StringDecoder
import com.rentarel.tracking.EventScheduler

/**
 * Reads the app's version info and reports the device to AppConfig.
 */
object DeviceInfo {

    @JvmField
    val TAG = StringDecoder.decode("", "")

    /** Lazy package info. */
    private val packageInfo by lazy {
        val context = Utils.getApp()
        context.packageManager.getPackageInfo(context.packageName, 0)
    }

    /** Version code; the long version code on API 28+. */
    private val cachedVersionCode by lazy {
        if (Build.VERSION.SDK_INT >= 28) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    /** Version name. */
    private val cachedVersionName by lazy { packageInfo.versionName }

    fun getVersionCode(): Long = cachedVersionCode

    fun getVersionName(): String = cachedVersionName

    /**
     * 1. country = config country, or the system locale's country when empty
     * 2. language = config language, or the system locale's language when empty
     * 3. passes the device and config fields to AppConfig.configure
     */
    fun reportDevice(config: SdkInitializer.Config.AbcConfig) {
        val country = config.country?.takeIf { it.isNotEmpty() }
            ?: Utils.getApp().resources.configuration.locale.country
        val language = config.language?.takeIf { it.isNotEmpty() }
            ?: Utils.getApp().resources.configuration.locale.language

        AppConfig.configure(
            /* appId = */                 config.abcAppId,
            /* baseUrl = */               config.baseUrl ?: throw RuntimeException(StringDecoder.decode("", "")),
            /* dtu = */                   config.dtu ?: "",
            /* versionCode = */           getVersionCode().toInt(),
            /* versionName = */           getVersionName(),
            /* launchTimeMillis = */      EventScheduler.getStartTime(),
            /* encryptKey = */            config.abcEncryptKey ?: throw RuntimeException(StringDecoder.decode("", "")),
            /* ssid = */                  AppLog.getSsid() ?: "",
            /* did = */                   AppLog.getDid() ?: "",
            /* deviceId = */              SmAntiFraud.getDeviceId() ?: "",
            /* adjustAdid = */            Adjust.getAdid() ?: "",
            /* googleAdId = */            AdvertisingId.getAdId(),
            /* country = */               country,
            /* language = */              language,
            /* reportSimInfo = */         config.needReportSim ?: true,
            /* verboseLogging = */        config.openLog ?: false,
            /* eventTracker = */          EventCallback(config),
            /* userCheatListener = */     UserCheatCallback(config),
        )
    }

    /** Forwards analytics events to the config's listener. */
    private class EventCallback(
        private val config: SdkInitializer.Config.AbcConfig
    ) : EventTracker {
        override fun track(eventName: String, params: Map<String, Any?>) {
            config.agentAnalyticsRecordListener?.track(eventName, params)
        }
    }

    /** Forwards state changes to the config's user cheat listener. */
    private class UserCheatCallback(
        private val config: SdkInitializer.Config.AbcConfig
    ) : UserCheatListener {
        override fun onChanged(blocked: Boolean) {
            config.userCheatListener?.onChanged(blocked)
        }
    }
}
