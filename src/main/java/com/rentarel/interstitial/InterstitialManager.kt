/*
 * Entry point for interstitial requests, keyed by placement. requestAd stores the caller's
 * listener and turns away finishing activities and placements that AdController reports as not
 * ready. It then returns a cached ad if the placement's controller has one, and otherwise loads
 * through a PlacementController that is created once per placement. The controller reports back
 * through onPlacementLoaded or onPlacementNoAd, which log the result with its elapsed time, notify
 * the stored listener and clear it. Because listeners are keyed by placement, a second request for
 * the same placement replaces the first request's listener.
 */
package com.rentarel.interstitial

import android.app.Activity
import com.rentarel.ads.AdController
import com.rentarel.ads.AdLoadListener
import com.rentarel.ads.PlacementLoadCallback
import com.rentarel.ads2.AdConfigManager
import com.rentarel.ads2.Placement
import com.rentarel.ads3.trackPlacementResult
import com.rentarel.ads3.trackPlacementRequest

object InterstitialManager : PlacementLoadCallback<InterstitialAd> {

    private val emptyValue = ""
    /**
     * Each placement id has one controller, created on first use and reused for later loads so
     * that its loaders' cached ads survive.
     */
    private val controllers = HashMap<String, PlacementController>()
    private val callbacks = HashMap<String, AdLoadListener?>()

    private fun loadPlacement(placement: String, placementBean: Placement, activity: Activity) {
        var controller = controllers[placement]
        if (controller == null) {
            controller = PlacementController(placement, placementBean, this)
            controllers[placement] = controller
        }

        controller = controllers[placement]
        // While a load is running, a new request is only logged, and the listener that requestAd
        // just stored receives that load's result.
        val busy = controller?.isLoading == true
        trackPlacementRequest(placement, busy)
        if (busy) return

        // The request time is recorded only for loads that actually start.
        AdController.recordPlacementRequestTime(placement)
        controller?.placementBean = placementBean
        controller?.load(activity)
    }

    /*
    ======================================================
    加载结果
    ======================================================*/

    override fun onPlacementNoAd(placement: String) {
        val st = controllers[placement]?.startTime ?: 0L
        // Elapsed time since the controller's load began, or 0 if no start time exists. For
        // example, a start at 10000 ms and a current time of 10750 ms give 750.
        val time = if (st == 0L) 0L else System.currentTimeMillis() - st
        // 上报坑位加载结果
        trackPlacementResult(placement, -1, time)

        callbacks[placement]?.onNoAd()
        clearCallback(placement)
    }

    override fun onPlacementLoaded(placement: String) {
        val ad = getAd(placement)
        // The controller can report loaded while pickBestAd still returns null, and that case is
        // reported as no ad instead.
        if (ad == null) {
            onPlacementNoAd(placement)
            return
        }

        val st = controllers[placement]?.startTime ?: 0L
        val time = if (st == 0L) 0L else System.currentTimeMillis() - st
        // 上报坑位加载结果
        trackPlacementResult(placement, 200, time)

        // 返回加载到的最优广告
        callbacks[placement]?.onLoadResult(ad)
        clearCallback(placement)
    }

    /**
     *
     * 请求可展示的广告
     * 先使用缓存，没有就进行尝试
     *
     * @param activity Activity
     * @param placement 坑位编号
     * @param callback 通知客户端结果
     */
    fun requestAd(activity: Activity, placement: String, callback: AdLoadListener?) {
        // The listener is stored first so that clearCallback and later load results can find it.
        callbacks[placement] = callback
        // Activity不显示，直接拒绝加载请求
        if (activity.isFinishing || activity.isDestroyed) {
            callback?.onNoAd()
            clearCallback(placement)
            return
        }

        // 坑位不可用，直接拒绝加载请求
        if (!AdController.isPlacementReady(placement)) {
            callback?.onNoAd()
            clearCallback(placement)
            return
        }

        // 优先返回缓存结果
        getAd(placement)?.let {
            callback?.onLoadResult(it)
            clearCallback(placement)
            return
        }

        // The !! throws if AdConfigManager has no placement for this id.
        val placementBean = AdConfigManager.getPlacement(placement)!!
        this.loadPlacement(placement, placementBean, activity)
    }

    fun clearCallback(placement: String) {
        // The entry is set to null instead of removed, so the key stays in the map.
        callbacks[placement] = null
    }

    fun getAd(placement: String): InterstitialAd? {
        return controllers[placement]?.pickBestAd()
    }
}
