/*
 * Loads a placement's ads through two AdLoadScheduler groups, a strategy group and a first-unit
 * group, and reports one outcome per load to the PlacementLoadCallback. startLoad marks the loader
 * as loading and starts both groups. Each scheduler answers through onUnitLoaded or onUnitFailed,
 * which report loaded, report no ad, or post a main-thread timeout while the strategy group is
 * still requesting. After a loaded result, getBestAd returns the higher-eCPM ad of the two groups.
 */
package com.rentarel.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.rentarel.ads.UnitLoadCallback
import com.rentarel.ads.PlacementLoadCallback
import com.rentarel.ads2.AdBean
import com.rentarel.ads2.Placement
import com.rentarel.strings.StringDecoder
import java.util.HashMap
import java.util.concurrent.TimeUnit

class AdLoader(
    private val placementKey: String,
    private var placement: Placement,
    private val callback: PlacementLoadCallback<AdDisplay>
) : UnitLoadCallback<AdDisplay> {
    /**
     * Schedulers are created on a group's first load and reused by later loads, keeping their
     * ready ads and request state.
     */
    private val stateByKey: HashMap<String, AdLoadScheduler> = HashMap(2)
    private val firstUnitKey: String = placementKey + StringDecoder.decode("", "")
    private val strategyUnitKey: String = placementKey + StringDecoder.decode("", "")
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Load state: 0 before any load, 1 loading, 2 no ad reported, 3 loaded reported, 4 set by
     * getBestAd when either scheduler reports state 4.
     */
    private var state: Int = 0
    private var startTime: Long = 0L

    fun getStartTimeMillis(): Long = startTime

    fun isLoading(): Boolean = state == 1

    fun startLoad(activity: Activity) {
        startTime = System.currentTimeMillis()
        state = 1
        val strategyAds = placement.adsForStrategy
        val firstAds = placement.firstAdList
        // With both lists null or empty there is nothing to request, so no ad is reported at once.
        if (strategyAds.isNullOrEmpty() && firstAds.isNullOrEmpty()) {
            notifyNoAd()
        } else {
            load(activity, false, strategyAds)
            load(activity, true, firstAds)
        }
    }

    fun setPlacement(placementBean: Placement) {
        placement = placementBean
    }

    private fun load(activity: Activity, isFirstUnit: Boolean, ads: List<AdBean>?) {
        val key = if (isFirstUnit) firstUnitKey else strategyUnitKey
        var scheduler = stateByKey[key]
        if (scheduler == null) {
            scheduler = AdLoadScheduler(isFirstUnit, placementKey, this)
            stateByKey[key] = scheduler
        }
        scheduler.setRequestConfig(ads, placement.minRequestSeconds, placement.failMinRequestSeconds)
        // A ready ad from an earlier load counts as loaded without a new request; an empty list or
        // a running request leaves the outcome to the scheduler callbacks.
        if (scheduler.hasReadyAd()) {
            onUnitLoaded(isFirstUnit, placementKey)
        } else if (ads.isNullOrEmpty()) {
        } else if (scheduler.isRequesting()) {
        } else {
            scheduler.start(activity)
        }
    }

    override fun onUnitLoaded(isFirstUnit: Boolean, key: String) {
        if (isFirstUnit) {
            val strategyScheduler = stateByKey[strategyUnitKey]
            // While the strategy group is still requesting, a first-unit result waits up to the
            // placement's wait time for it.
            if (strategyScheduler?.isRequesting() == true) {
                scheduleTimeout()
            } else {
                notifyAdLoaded()
            }
        } else {
            // A strategy result cancels any pending timeout, since that timeout only waits for
            // this result.
            handler.removeCallbacksAndMessages(null)
            notifyAdLoaded()
        }
    }

    override fun onUnitFailed(isFirstUnit: Boolean, key: String) {
        if (isFirstUnit) {
            if (!isRequesting(strategyUnitKey)) {
                notifyNoAd()
            }
        } else {
            handler.removeCallbacksAndMessages(null)
            // After a strategy failure, a first unit still requesting decides the outcome later,
            // and a ready one counts as loaded.
            if (isRequesting(firstUnitKey)) {
            } else if (isReady(firstUnitKey)) {
                notifyAdLoaded()
            } else {
                notifyNoAd()
            }
        }
    }

    /**
     * 取两组中 ecpm 较高的广告；任一组状态为 4 时不返回广告
     */
    fun getBestAd(): AdDisplay? {
        if (state != 3) return null
        val firstUnitScheduler = stateByKey[firstUnitKey]
        val strategyScheduler = stateByKey[strategyUnitKey]
        // Example: a first-unit ad at eCPM 3.0 and a strategy ad at 2.5 return the first-unit ad;
        // a null side loses to any ad, and ties go to the first-unit ad.
        return if ((firstUnitScheduler?.getState() == 4) || (strategyScheduler?.getState() == 4)) {
            state = 4
            null
        } else {
            val firstUnitAd = firstUnitScheduler?.pickBestAd()
            val strategyAd = strategyScheduler?.pickBestAd()
            maxOf(firstUnitAd, strategyAd, PriceComparator())
        }
    }

    private fun scheduleTimeout() {
        if (placement.waitSeconds <= 0) return
        // The delay is the wait time minus the time already spent loading. With waitSeconds 5,
        // 2000 ms in gives 3000 ms, and 6000 ms in reports loaded at once. A wait of zero or less
        // posts nothing.
        val delayMillis = java.util.concurrent.TimeUnit.SECONDS.toMillis(placement.waitSeconds) - (System.currentTimeMillis() - startTime)
        if (delayMillis > 0) {
            handler.postDelayed({ onTimeout(this) }, delayMillis)
        } else {
            notifyAdLoaded()
        }
    }

    private fun notifyNoAd() {
        // The state check lets the callback fire at most once per startLoad.
        if (state == 1) {
            state = 2
            callback.onPlacementNoAd(placementKey)
        }
    }

    private fun notifyAdLoaded() {
        if (state == 1) {
            state = 3
            callback.onPlacementLoaded(placementKey)
        }
    }

    private fun isReady(key: String): Boolean {
        return stateByKey[key]?.hasReadyAd() == true
    }

    private fun isRequesting(key: String): Boolean {
        return stateByKey[key]?.isRequesting() == true
    }

    private fun onTimeout(loader: AdLoader) {
        loader.notifyAdLoaded()
    }
}
