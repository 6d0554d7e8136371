/*
 * Singleton that chooses and starts the ad mediation SDKs, AppLovin and ATSDK, from the placement
 * config and the stored attribution, and forwards ad events to one lazily created AdManager.
 * initialize() must come first, and it throws unless ConfigStore already holds an override config
 * from setExtraParameters. It caches the application context and the placements, then
 * reinitialize() reloads the configs and loadMediationItems picks which networks to start.
 * updateAttribution and updateConfig run that selection again once initialized.
 * initializedProviders stops each SDK from starting twice, while AdManager's active source list is
 * cleared and refilled on every selection pass.
 */
package com.rentarel.ads

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import com.anythink.core.api.ATSDK
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.rentarel.ads2.AdConfigManager
import com.rentarel.ads2.PlacementConfig
import com.rentarel.ads2.containsCampaign
import com.rentarel.ads2.containsNetwork
import com.rentarel.ads3.ConfigStore
import com.rentarel.ads3.getLong
import com.rentarel.ads3.getString
import com.rentarel.ads3.putString
import com.rentarel.ads3.trackEvent
import com.rentarel.manager.AdListener
import com.rentarel.manager.AdManager
import com.rentarel.mediation.MediationLogger
import com.rentarel.mediation.MediationType
import com.rentarel.strings.StringDecoder
import kotlin.jvm.Synchronized
import kotlin.jvm.Volatile
import org.json.JSONObject

object AdSdkManager {
    @JvmField
    val NAME: String = StringDecoder.decode("", "")

    private val TAG = ""
    private val ApplovinLogTag = ""

    /** True after initialize(). */
    var isInitialized: Boolean = false
        private set

    /** Save initialized providers to prevent multiple init calls. */
    @Volatile private var initializedProviders = HashSet<String>(3)

    /** Cached app context. */
    var appContext: Context? = null
        private set

    /** Cached time when this user first launched the app. */
    private var firstLaunchTime: Long = 0

    /** Get first launch time, lazily loading it if not cached yet. */
    fun getFirstLaunchTime(): Long {
        // Zero means not loaded yet, so the first call reads the stored value and later calls
        // return the cache; a stored value of 0 is read again on every call.
        if (firstLaunchTime == 0L) {
            firstLaunchTime = getLong(StringDecoder.decode("", ""))
        }
        return firstLaunchTime
    }

    var appLovinSdk: AppLovinSdk? = null
        private set
    /**
     * Built on first use by any delegating method, so listeners added before initialize() go to
     * the same instance.
     */
    private val adManagerInstance by lazy { AdManager() }
    var items: List<NetworkSession>? = null
    var customParameters: Map<String, String>? = null
        private set

    /**
     * Serializes reloads coming from initialize and updateConfig so two selection passes cannot
     * interleave on the active source list.
     */
    @Synchronized
    fun reinitialize() {
        // Before initialize() has run, there is no context and no placement set, so this does
        // nothing.
        if (!isInitialized) return
        // The three reloads run before network selection so that loadMediationItems reads
        // AdConfigManager.config after it has been refreshed.
        ConfigStore.loadRemoteConfig()
        AdConfigManager.loadConfig()
        AdConfigManager.refreshPlacements()
        // Without a cached context, the configs are still reloaded but no network is started.
        val ctx = appContext ?: return
        loadMediationItems(ctx)
    }

    var adSource: AdSource? = null
        private set

    fun setAdSource(source: AdSource) {
        adSource = source
    }

    fun getAdManager() = adManagerInstance

    /** Asks the current ad source; true when none is set. */
    fun isEnabled(): Boolean {
        val source = adSource
        // For example, a source whose isReady() is false disables ads, and with no source at all
        // ads count as enabled.
        return if (source != null) source.isReady() else true
    }

    fun addAdListener(adListener: AdListener) {
        getAdManager().addListener(adListener)
    }

    /** Passes the ad tag from the remote config to AppLovin as a targeting keyword. */
    fun setAdTag(tag: String) {
        getAdManager().setExtraKeywords(listOf(tag))
    }

    /** Hands a shown ad and its eCPM to the app-level listeners. */
    fun recordShown(tracker: AbstractAdTracker, ecpm: Double) {
        getAdManager().onShown(tracker.getNetworkInfo(), ecpm)
    }

    /** Hands a paid ad impression and what it paid to the app-level listeners. */
    fun recordRevenue(tracker: AbstractAdTracker, revenue: Double) {
        getAdManager().onRevenue(tracker.getNetworkInfo(), revenue)
    }

    fun removeAdListener(adListener: AdListener) {
        getAdManager().removeListener(adListener)
    }

    fun addStateListener(adListener: AdListener) {
        getAdManager().addStateListener(adListener)
    }

    fun initAppLovin(context: Context, appKey: String?): Boolean {
        // Later calls return true at once, so appLovinSdk keeps the first instance.
        if (initializedProviders.contains(StringDecoder.decode("", ""))) return true
        // With no key passed in, the key must be present in the manifest meta-data, since
        // getInstance(context) below takes no key.
        if (appKey.isNullOrEmpty()) {
            try {
                val ai = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                val key =
                    ai.metaData?.getString(StringDecoder.decode("", ""), "")
                        ?: ""

                if (key.isEmpty()) {
                    Log.e(ApplovinLogTag, StringDecoder.decode("", ""))

                    trackEvent(StringDecoder.decode("", ""), AppLovinErrorReporter)

                    return false
                }
            } catch (e: Exception) {

                trackEvent(StringDecoder.decode("", ""), MissingKeyReporter)
                return false
            }
        }
        // The provider is marked before initializeSdk starts, and the method returns true without
        // waiting for its callback.
        initializedProviders.add(StringDecoder.decode("", ""))
        val sdk = if (appKey.isNullOrEmpty()) {
            AppLovinSdk.getInstance(context)
        } else {
            AppLovinSdk.getInstance(appKey, AppLovinSdkSettings(context), context)
        }
        appLovinSdk = sdk

        sdk.mediationProvider = StringDecoder.decode("", "")
        sdk.initializeSdk { onAppLovinInitialized(it) }
        return true
    }

    private fun onAppLovinInitialized(configuration: AppLovinSdkConfiguration) {
    }

    var mediationType: MediationType = MediationType.DEFAULT

    /**
     * Returns false for a null item, a disabled item or an unknown network name. It returns true,
     * and re-adds the name to the active sources, when the SDK was already started on an earlier
     * pass.
     */
    private fun initMediation(
        context: Context,
        item: PlacementConfig?
    ): Boolean {
        if (item == null) return false
        if (!item.enabled) return false

        var success = false
        if (item.networkName == StringDecoder.decode("", "")) {
            success = initAppLovin(context, item.appKey)
        } else if (item.networkName == StringDecoder.decode("", "")) {
            success = initTopOn(context, item.appId, item.appKey)
        }

        if (success) {
            adManagerInstance.getActiveSources().add(item.networkName)
        }
        return success
    }

    fun initialize(context: Context, placements: HashSet<String>) {
        if (ConfigStore.getOverrideConfig() == null) {
            // setExtraParameters must have been called first.
            throw IllegalStateException(StringDecoder.decode("", ""))
        }
        appContext = context.applicationContext
        // Set before reinitialize(), which returns early while this is false.
        isInitialized = true
        AdConfigManager.setPlacementSet(placements)
        reinitialize()
        MediationLogger.logInitialized()
    }

    /**
     * Stores the attribution and runs network selection again without reloading the config.
     */
    fun updateAttribution(network: String, campaign: String) {
        putString(StringDecoder.decode("", ""), network)
        putString(StringDecoder.decode("", ""), campaign)
        if (isInitialized) {
            appContext?.let { loadMediationItems(it) }
        }
    }

    fun setExtraParameters(map: Map<String, Any>) {
        ConfigStore.setOverrideConfig(map)
    }

    /**
     * Stores the raw config string and then does a full reload, but only after initialize().
     */
    fun updateConfig(config: String?) {
        ConfigStore.setStoredString(config)
        if (isInitialized) {
            reinitialize()
        }
    }

    private fun loadMediationItems(context: Context) {
        val attributionNetwork = getString(StringDecoder.decode("", "")) ?: ""
        val attributionCampaign = getString(StringDecoder.decode("", "")) ?: ""

        // Cleared first so the list reflects only this pass; any early return below leaves it
        // empty.
        adManagerInstance.getActiveSources().clear()

        // No mediation is set up while this system setting is on.
        if (Settings.System.getInt(context.contentResolver, StringDecoder.decode("", ""), 0) > 0) return

        val conf = AdConfigManager.config
        val plcs = conf?.items

        if (conf == null || plcs.isNullOrEmpty()) return

        // Only the first item for each network is used.
        val appLovin = plcs.firstOrNull { it.networkName == StringDecoder.decode("", "") }
        val topOn = plcs.firstOrNull { it.networkName == StringDecoder.decode("", "") }

        // When the config is enabled and both network and campaign match, AppLovin is started with
        // TopOn as a fallback, and otherwise both are started. When it is disabled, a network
        // match alone gives AppLovin with a TopOn fallback, and otherwise only TopOn is started.
        if (conf.enabled) {
            val matchedNetwork = appLovin.containsNetwork(attributionNetwork)
            val matchedCampaign = appLovin.containsCampaign(attributionCampaign)
            if (matchedNetwork && matchedCampaign) {
                if (!initMediation(context, appLovin)) {
                    initMediation(context, topOn)
                }
            } else {
                initMediation(context, appLovin)
                initMediation(context, topOn)
            }
        } else {
            if (appLovin.containsNetwork(attributionNetwork)) {
                if (!initMediation(context, appLovin)) {
                    initMediation(context, topOn)
                }
            } else {
                initMediation(context, topOn)
            }
        }

        // Runs once the active sources for this pass are set.
        adManagerInstance.refresh()
    }

    fun initTopOn(context: Context, topOnAppId: String, topOnAppKey: String): Boolean {
        if (initializedProviders.contains(StringDecoder.decode("", ""))) return true
        // Both the id and the key are required; the provider is marked before ATSDK.init runs.
        if (topOnAppId.isNotEmpty() && topOnAppKey.isNotEmpty()) {
            initializedProviders.add(StringDecoder.decode("", ""))
            ATSDK.init(context, topOnAppId, topOnAppKey)
            return true
        } else {
            trackEvent(StringDecoder.decode("", ""), TopOnErrorReporter)
            return false
        }
    }

    fun loadAdUnit(placementId: String) {
        adManagerInstance.loadUnit(placementId)
    }

    /**
     * Each reporter writes two fields into the tracked event, with a numeric code at the second.
     * AppLovin's empty key and TopOn's missing credentials share 1000001.
     */
    private object AppLovinErrorReporter : (JSONObject) -> Unit {
        override operator fun invoke(obj: JSONObject) {
            obj.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            obj.put(StringDecoder.decode("", ""), 1000001)
        }
    }

    private object TopOnErrorReporter : (JSONObject) -> Unit {
        override operator fun invoke(obj: JSONObject) {
            obj.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            obj.put(StringDecoder.decode("", ""), 1000001)
        }
    }

    private object MissingKeyReporter : (JSONObject) -> Unit {
        override operator fun invoke(obj: JSONObject) {
            obj.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            obj.put(StringDecoder.decode("", ""), 1000002)
        }
    }
}
