/*
 * Runs the app's process-level startup. initialize first gives WebView a per-process data
 * directory. It then stops unless StartupGate allows startup; otherwise it brings up MMKV, starts
 * the analytics and attribution SDKs from one SdkInitializer config, and runs referrer, startup
 * and login setup. Adjust attribution arrives later through a callback that stores the device ID
 * and network, writes the attribution fields to the AppLog profile, and either reports them at
 * once or keeps them in MMKV until a token exists. startSession and endSession switch
 * EventScheduler on and off.
 */
package com.rentarel.startup

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.oaid.AdjustOaid
import com.bytedance.applog.AppLog
import com.tencent.mmkv.MMKV
import com.rentarel.ads.AdSdkManager
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.deviceinfo.TokenStorage
import com.rentarel.deviceinfo.NoOpUserCheatListener
import com.rentarel.dialogs.StartupManager
import com.rentarel.features.FeatureFlags
import com.rentarel.launch.StartupGate
import com.rentarel.login.LoginStore
import com.rentarel.sdkinit.SdkInitializer
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.service.ReferrerTracker
import com.rentarel.service2.DeviceInfo
import com.rentarel.common.MmkvStore
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker
import com.rentarel.tracking.EventScheduler
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONObject

/**
 * Application startup: MultiDex, WebView data directory, MMKV, AppLog and Adjust setup.
 */
class AppBootstrap {

    private val sdkKey: String = StringDecoder.decode("", "")
    /**
     * Built once per instance from the "/sm" path and passed as the first argument of the
     * setShuMeiConfig settings.
     */
    private val appToken: String = RunSettings.url("/sm", StringDecoder.decode("", ""))

    /**
     * Intended for attachBaseContext, so secondary dex files are installed before any class in
     * them is loaded.
     */
    fun installMultiDex(context: Context) {
        MultiDex.install(context)
    }

    fun initialize(application: Application) {
        // Done before the gate check so every process, including those that return early, sets its
        // WebView directory before any WebView is created.
        setWebViewDataDirectorySuffix(application)
        if (!StartupGate.shouldStart()) {
            return
        }

        // MMKV has to be ready before the attribution callback registered in initAnalytics can
        // call MMKV.defaultMMKV.
        MMKV.initialize(application)
        initAnalytics()
        MmkvStore.put(StringDecoder.decode("", ""), 0)
        ReferrerTracker.trackInstallReferrer()
        StartupManager.init(application)
        LoginStore.initialize()
    }

    private fun initAnalytics() {
        // Read before SdkInitializer starts Adjust, so the OAID can be included with Adjust's
        // first requests.
        AdjustOaid.readOaid()

        // Collects every SDK's settings in one builder; the abc appId is parsed with toIntOrNull,
        // so a non-numeric value such as "12a" becomes 0, and openLog is only true when its
        // setting reads "true".
        val config = SdkInitializer.Config.Builder()
            .setAppLogConfig(
                SdkInitializer.Config.AppLogConfig(
                    RunSettings.get("crimson.applog.appId", StringDecoder.decode("", "")),
                    RunSettings.get("crimson.applog.channel", StringDecoder.decode("", "")),
                    true
                )
            )
            // Adjust
            .setAdjustConfig(
                SdkInitializer.Config.AdjustConfig(
                    RunSettings.get("crimson.adjust.token", StringDecoder.decode("", "")),
                    ::onAdjustAttribution
                )
            )
            .setShuMeiConfig(
                SdkInitializer.Config.ShuMeiConfig(
                    appToken,
                    RunSettings.get("crimson.shumei.appId", StringDecoder.decode("", "")),
                    RunSettings.get("crimson.shumei.organization", StringDecoder.decode("", "")),
                    RunSettings.get("crimson.shumei.publicKey", StringDecoder.decode("", ""))
                )
            )
            .setAbcConfig(
                SdkInitializer.Config.AbcConfig(
                    RunSettings.get("crimson.abc.appId", StringDecoder.decode("", "")).toIntOrNull() ?: 0,
                    RunSettings.url("/abc/", StringDecoder.decode("", "")),
                    StringDecoder.decode("", ""),
                    RunSettings.get("crimson.abc.key", StringDecoder.decode("", "")),
                    RunSettings.get("crimson.abc.openLog", "false").toBoolean(),
                    false,
                    EventTracker,
                    NoOpUserCheatListener(),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            )
            .setUserLifeConfig(
                SdkInitializer.Config.UserLifeConfig(
                    true,
                    StringDecoder.decode("", ""),
                    true,
                    StringDecoder.decode("", "")
                )
            )
            .setSolarConfig(
                SdkInitializer.Config.SolarConfig(
                    StringDecoder.decode("", "")
                )
            )
            .build()

        // Starts the configured SDKs; onAdjustAttribution is only a reference here and may run at
        // any later time.
        SdkInitializer.initialize(config)

        // Fill in the Adjust ID, or the stored one, if none is set yet
        val appConfig = AppConfig
        // An existing ID is never overwritten. Otherwise the live Adjust ID wins, then a value
        // read from MmkvStore; if both are empty, adjustAdid stays empty.
        if (TextUtils.isEmpty(appConfig.adjustAdid)) {
            val adid = Adjust.getAdid()
            if (!TextUtils.isEmpty(adid)) {
                appConfig.adjustAdid = adid
            } else {
                val stored = MmkvStore.getString(StringDecoder.decode("", ""))
                if (!TextUtils.isEmpty(stored)) {
                    appConfig.adjustAdid = stored!!
                }
            }
        }

        // Report version info to the AppLog profile
        val versionInfo = HashMap<String, Any>()
        // Version code and name are sent together in a single profileSet call.
        versionInfo[StringDecoder.decode("", "")] = DeviceInfo.getVersionCode()
        versionInfo[StringDecoder.decode("", "")] = DeviceInfo.getVersionName()
        AppLog.profileSet(JSONObject(versionInfo))

        StringDecoder.decode("", "")
    }

    fun startSession() {
        EventScheduler.setEnabled(true)
        // Scheduling is always enabled, but reschedule runs only when the feature flag is on.
        if (FeatureFlags.get().isEnabled(StringDecoder.decode("", ""))) {
            EventScheduler.reschedule()
        }
    }

    fun endSession() {
        // Only disables the scheduler and leaves any scheduled state as it is.
        EventScheduler.setEnabled(false)
    }

    companion object {
        private fun onAdjustAttribution(attribution: AdjustAttribution) {
            // Wrapped so that a failure while reading or storing the ID still lets the attribution
            // fields below be stored and reported; on failure adjustAdid keeps its previous value.
            try {
                val adid = Adjust.getAdid()
                MmkvStore.put(StringDecoder.decode("", ""), adid)
                AppConfig.adjustAdid = adid
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // LinkedHashMap keeps the fields in insertion order for the profile JSON and the
            // tracked event.
            val params = LinkedHashMap<String, Any>()
            params[StringDecoder.decode("", "")] = attribution.network
            params[StringDecoder.decode("", "")] = attribution.creative
            params[StringDecoder.decode("", "")] = attribution.adgroup
            params[StringDecoder.decode("", "")] = attribution.adid
            params[StringDecoder.decode("", "")] = attribution.clickLabel
            params[StringDecoder.decode("", "")] = attribution.trackerName
            params[StringDecoder.decode("", "")] = attribution.trackerToken
            params[StringDecoder.decode("", "")] = attribution.campaign
            params[StringDecoder.decode("", "")] = attribution.costType
            params[StringDecoder.decode("", "")] = attribution.costAmount.toString()
            params[StringDecoder.decode("", "")] = attribution.costCurrency

            // The network is stored separately from the full JSON so it can be read back on its
            // own.
            MmkvStore.put(StringDecoder.decode("", ""), attribution.network)

            val jsonParams = JSONObject(params)
            AppLog.profileSet(jsonParams)

            // Report right away when a stored value exists, otherwise keep the attribution for later
            val userInfo = TokenStorage.getToken()
            // With a token, both reports are sent now; without one, the JSON and a false flag are
            // saved in the default MMKV instead of being reported.
            if (userInfo.isNotEmpty()) {
                CherryServiceWrapper.userSourceReport(jsonParams.toString())
                CherryServiceWrapper.userIDReport()
            } else {
                MMKV.defaultMMKV().encode(StringDecoder.decode("", ""), jsonParams.toString())
                MMKV.defaultMMKV().encode(StringDecoder.decode("", ""), false)
            }

            // The event is tracked in both branches, whether or not a token exists.
            EventTracker.track(StringDecoder.decode("", ""), params)
            // Null network or campaign values are passed on as empty strings.
            AdSdkManager.updateAttribution(
                attribution.network ?: "",
                attribution.campaign ?: ""
            )
        }
    }

    private fun setWebViewDataDirectorySuffix(application: Application) {
        // Application.getProcessName exists only from API 28, which is also the level from which
        // processes may not share a WebView data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            // The main process, whose name equals the package name, keeps the default directory;
            // every other process gets a suffix named after its own process.
            if (application.packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }
}
