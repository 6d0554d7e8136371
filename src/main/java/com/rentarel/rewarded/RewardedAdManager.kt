/*
 * Serves a rewarded ad for a placement to one AdShowListener, either from cache or after loading.
 * requestAd stores the listener, rejects finished activities and placements that AdController
 * reports as not ready, returns a cached ad if the placement's AdLoader has one, and otherwise
 * starts or joins a load. The AdLoader reports back through onPlacementLoaded or onPlacementNoAd,
 * which track the result with its elapsed time, call the stored listener and clear it. One
 * AdLoader is kept per placement for the life of the object.
 */
package com.rentarel.rewarded

import android.app.Activity
import com.rentarel.ads.AdShowListener
import com.rentarel.ads.AdController
import com.rentarel.ads.PlacementLoadCallback
import com.rentarel.ads2.AdConfigManager
import com.rentarel.ads2.Placement
import com.rentarel.ads3.trackPlacementResult
import com.rentarel.ads3.trackPlacementRequest

object RewardedAdManager : PlacementLoadCallback<AdDisplay> {

    private val TAG = ""
    private val loaders = HashMap<String, AdLoader>()
    private val callbacks = HashMap<String, AdShowListener?>()


    /**
     * 启动指定 placement 的加载
     */
    private fun startLoader(placement: String, config: Placement, activity: Activity) {
        // Loaders are created once per placement and reused, so their cached ads survive across
        // requests.
        var loader = loaders[placement]
        if (loader == null) {
            loader = AdLoader(placement, config, this)
            this.loaders[placement] = loader
        }
        val isRequesting = loaders[placement]?.isLoading() ?: false
        trackPlacementRequest(placement, isRequesting)
        // A load that is already running is not restarted; its completion reaches the listener
        // stored by requestAd.
        if (isRequesting) return
        AdController.recordPlacementRequestTime(placement)
        // Config is refreshed before each new load.
        loader.setPlacement(config)
        loader.startLoad(activity)
    }

    override fun onPlacementNoAd(placement: String) {
        val startTime = loaders[placement]?.getStartTimeMillis() ?: 0L
        // Result code -1 with the load duration, for example a start at 1000 ms and now at 4000 ms
        // gives 3000; it is 0 when the loader is absent or never started.
        trackPlacementResult(placement, -1, if (startTime != 0L) System.currentTimeMillis() - startTime else 0)
        // 无可用广告, 回调调用者
        callbacks[placement]?.onNoAd()
        clearPlacement(placement)
    }

    override fun onPlacementLoaded(placement: String) {
        val cachedAd = getLoadedAd(placement)
        // A load reported as done but without a usable ad is handled as no ad.
        if (cachedAd == null) {
            onPlacementNoAd(placement)
            return
        }
        val startTime = loaders[placement]?.getStartTimeMillis() ?: 0L
        trackPlacementResult(placement, 200, if (startTime != 0L) System.currentTimeMillis() - startTime else 0)
        callbacks[placement]?.onShowResult(cachedAd)
        clearPlacement(placement)
    }

    /**
     * 从 placement 对应的 loader 中获取最佳已缓存广告
     */
    fun getLoadedAd(placement: String): AdDisplay? = loaders[placement]?.getBestAd()

    /**
     * 请求广告, 缓存有广告直接回调, 没有则触发加载并回调
     *
     * @param activity 用于加载广告的 Activity
     * @param placement 广告位
     */
    fun requestAd(activity: Activity, placement: String, listener: AdShowListener?) {
        // Stored first so the asynchronous callbacks reach this listener; a later request for the
        // same placement replaces it.
        this.callbacks[placement] = listener

        if (activity.isFinishing || activity.isDestroyed) {
            listener?.onNoAd()
            clearPlacement(placement)
            return
        }

        if (!AdController.isPlacementReady(placement)) {
            listener?.onNoAd()
            clearPlacement(placement)
            return
        }

        // 有缓存直接回调
        val cachedAd = this.getLoadedAd(placement)
        if (cachedAd != null) {
            // 命中缓存
            listener?.onShowResult(cachedAd)
            clearPlacement(placement)
            return
        }

        val config = AdConfigManager.getPlacement(placement)!!
        this.startLoader(placement, config,activity)
    }

    /**
     * Nulls the listener rather than removing the key, so late loader callbacks find nothing to
     * call.
     */
    fun clearPlacement(placement: String) {
        this.callbacks[placement] = null
    }
}
