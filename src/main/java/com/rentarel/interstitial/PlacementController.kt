/*
 * Runs one placement's load over two units, a first-ad list and a strategy list. Each unit has its
 * own InterstitialUnitLoader, which reports back through onUnitLoaded or onUnitFailed. state is 0
 * before any load, 1 while loading, 2 after no ad and 3 after loaded, and pickBestAd can set it to
 * 4. finishWithAd and finishWithoutAd act only in state 1, so the manager hears at most one result
 * per load. If the first unit succeeds while the strategy unit is still loading, a timer gives the
 * strategy unit until waitSeconds after the load began. pickBestAd then returns the higher-eCPM ad
 * of the two units.
 */
package com.rentarel.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.rentarel.ads.UnitLoadCallback
import com.rentarel.ads.PlacementLoadCallback
import com.rentarel.ads2.AdBean
import com.rentarel.ads2.Placement
import com.rentarel.strings.StringDecoder
import java.util.concurrent.TimeUnit

/**
 * 坑位级插页广告控制器，管理一个坑位的全部流程
 */
class PlacementController(
    private val placement: String,
    var placementBean: Placement,
    private val callback: PlacementLoadCallback<InterstitialAd>
) : UnitLoadCallback<InterstitialAd> {
    /**
     * Holds at most two loaders, keyed by firstUnitKey and strategyUnitKey, and reuses them across
     * loads.
     */
    private val loaders = HashMap<String, InterstitialUnitLoader>(2)
    private val firstUnitKey = placement + StringDecoder.decode("", "")
    private val strategyUnitKey = placement + StringDecoder.decode("", "")
    /**
     * The setter is private, and InterstitialManager reads this value to compute the elapsed load
     * time.
     */
    var startTime: Long = 0
        private set
    private var state = 0

    private val handler = Handler(Looper.getMainLooper())

    private fun finishWithoutAd() {
        if (state == 1) {
            state = 2
            callback.onPlacementNoAd(placement)
        }
    }

    private fun finishWithAd() {
        if (state == 1) {
            state = 3
            callback.onPlacementLoaded(placement)
        }
    }

    private fun start() {
        val delaySeconds = placementBean.waitSeconds
        if (delaySeconds <= 0) return

        // 剩余等待时间 = 配置的秒数 - 已经过去的时间
        val timeout = TimeUnit.SECONDS.toMillis(delaySeconds)
        val now = System.currentTimeMillis()
        val delta = now - startTime
        // For example, waitSeconds 3 with 1200 ms already elapsed gives a delay of 1800 ms, while
        // a non-positive delay reports loaded at once.
        val delay = timeout - delta
        if (delay > 0) {
            handler.postDelayed({ onTimeOut() }, delay)
        } else {
            finishWithAd()
        }
    }

    private fun onTimeOut() {
        finishWithAd()
    }

    private fun isLoaded(key: String): Boolean {
        return loaders[key]?.hasBestAd() == true
    }

    private fun isBusy(key: String): Boolean {
        return loaders[key]?.isLoading() == true
    }

    val isLoading get() = state == 1

    class PriceComparator<T> : Comparator<T> {
        /**
         * compareValues ranks null below any value, so a missing ad or eCPM loses to a present
         * one. With maxOf, a tie returns the first argument, which is the first unit's ad.
         */
        override fun compare(o1: T?, o2: T?): Int {
            val one = o1 as InterstitialAd?
            val two = o2 as InterstitialAd?
            return compareValues(one?.getEcpm(), two?.getEcpm())
        }
    }

    /**
     * 加载一个组合单元
     */
    private fun loadUnit(
        activity: Activity,
        isFirstUnit: Boolean,
        ads: List<AdBean>?
    ) {
        val key = if (isFirstUnit) firstUnitKey else strategyUnitKey

        // 没有就创建
        var loader = loaders[key]
        if (loader == null) {
            loader = InterstitialUnitLoader(isFirstUnit, placement, this)
            loaders[key] = loader
        }

        // configure runs on every load, even for a reused loader, so new ad lists and request
        // intervals always apply.
        loader.configure(ads, placementBean.minRequestSeconds, placementBean.failMinRequestSeconds)
        if (loader.hasBestAd()) {
            // 已经有缓存，直接步入下一步
            onUnitLoaded(isFirstUnit, placement)
            return
        } else {
            // An empty list starts nothing, and this unit then never calls back.
            if (ads.isNullOrEmpty()) return
            if (loader.isLoading()) return
        }

        loader.startLoad(activity)
    }

    override fun onUnitLoaded(isFirstUnit: Boolean, placement: String) {
        if (isFirstUnit) {
            // When the first unit finishes while the strategy unit is still loading, start waits
            // for the strategy unit; otherwise the placement reports loaded at once.
            if (loaders[strategyUnitKey]?.isLoading() == true) {
                start()
            } else {
                finishWithAd()
            }
        } else {
            // Any strategy result cancels the wait timer before the placement is reported.
            handler.removeCallbacksAndMessages(null)
            finishWithAd()
        }
    }

    override fun onUnitFailed(isFirstUnit: Boolean, placement: String) {
        if (isFirstUnit) {
            // A first-unit failure ends the load only when the strategy unit is idle; otherwise
            // the strategy unit's result decides.
            if (!isBusy(strategyUnitKey)) {
                finishWithoutAd()
            }
        } else {
            handler.removeCallbacksAndMessages(null)
            if (!isBusy(firstUnitKey)) {
                // After the strategy unit fails with the first unit idle, the placement counts as
                // loaded only if the first unit holds an ad.
                if (isLoaded(firstUnitKey)) {
                    finishWithAd()
                } else {
                    finishWithoutAd()
                }
            }
        }
    }

    /**
     * 选择最好的广告用来展示
     */
    fun pickBestAd(): InterstitialAd? {
        if (state != 3) return null

        val one = loaders[firstUnitKey]
        val two = loaders[strategyUnitKey]
        // If either loader reports state 4, the controller moves to state 4 and returns null, and
        // it keeps returning null until load resets the state.
        if ((one != null && one.getState() == 4) || (two != null && two.getState() == 4)) {
            state = 4
            return null
        }

        return maxOf(one?.bestAd, two?.bestAd, PriceComparator())
    }

    /**
     * 加载坑位广告
     */
    fun load(activity: Activity) {
        startTime = System.currentTimeMillis()
        state = 1

        val ads = placementBean.adsForStrategy
        val first = placementBean.firstAdList
        // When both lists are empty, no ad is reported at once. When only one list is empty, that
        // unit starts nothing.
        if (ads.isNullOrEmpty()) {
            if (first.isNullOrEmpty()) {
                finishWithoutAd()
                return
            }
        }
        // The strategy unit starts first. If it is served from cache, it finishes the placement
        // immediately, and the first unit's result then leaves state unchanged.
        loadUnit(activity, false, ads)
        loadUnit(activity, true, first)
    }
}
