/*
 * Loads one Anythink rewarded video for a placement and reports the outcome to an AdCallback. load
 * stamps a start time, arms an optional main-thread timeout, logs the request and starts the SDK
 * load with a nested listener that reads and writes this loader's private state. On success the
 * SDK ad is wrapped in AnythinkRewardedAd and stored in ad, so later playback callbacks go to that
 * wrapper. The timeout path and the listener share the handler and the timedOut flag.
 */
package com.rentarel.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.rentarel.ads.AdCallback
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.fromAdError
import com.rentarel.ads.AdInfo
import com.rentarel.ads2.AdBean
import com.rentarel.ads3.trackDetailedEvent
import com.rentarel.ads3.trackAdRequest
import java.util.concurrent.TimeUnit

class AnythinkRewardLoader(
    private val listener: AdCallback<com.rentarel.rewarded.AdDisplay>,
    private val placement: String,
    private val config: AdBean
) {
    /**
     * Holds slot, source and network details for this load; the success path updates it from the
     * loaded ad and passes it to the wrapper.
     */
    private val tracker = AdInfo(placement, config)
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set once the timeout fires; after that, load results are still logged but onAdLoaded and
     * onAdLoadFailed are no longer sent.
     */
    private var timedOut: Boolean = false
    /**
     * Used for latency: a load started at 1000 ms that finishes at 3500 ms reports 2500.
     */
    private var startTime: Long = 0L
    private var ad: AnythinkRewardedAd? = null

    // Reports a timeout once the configured number of seconds has passed without a load result.
    private fun scheduleTimeout() {
        // Zero or less disables the timeout; 5 seconds posts onTimeout after 5000 ms.
        if (config.loadTimeoutSeconds > 0L) {
            handler.postDelayed({ onTimeout() }, TimeUnit.SECONDS.toMillis(config.loadTimeoutSeconds))
        }
    }

    private fun onTimeout() {
        timedOut = true
        listener.onAdLoadTimeout(config)
    }

    fun load(activity: Activity) {
        startTime = System.currentTimeMillis()
        scheduleTimeout()
        trackAdRequest(tracker.slotId, tracker.adSourceName, tracker.adSourceId, tracker.placementId)
        val rewardAd = ATRewardVideoAd(activity, config.adUnitId)
        // The listener is attached before load() so that no load callback is missed.
        rewardAd.setAdListener(AnythinkRewardListener(rewardAd, this))
        rewardAd.load()
    }

    private class AnythinkRewardListener(
        private val ad: ATRewardVideoAd,
        private val loader: AnythinkRewardLoader
    ) : ATRewardVideoListener {

        override fun onReward(adInfo: ATAdInfo?) {
            adInfo?.let { loader.ad?.adInfo?.bindTopOnInfo(it) }
            loader.ad?.trackUserRewarded()
        }

        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
            loader.ad?.trackDismissed()
        }

        override fun onRewardedVideoAdFailed(adError: AdError?) {
            // A missing or non-numeric error code falls back to 1230001.
            val errorCode = adError?.code?.toIntOrNull() ?: 1230001
            trackDetailedEvent(
                loader.tracker.slotId,
                loader.tracker.adSourceName,
                loader.tracker.adSourceId,
                loader.tracker.placementId,
                errorCode,
                loader.tracker.networkName,
                System.currentTimeMillis() - loader.startTime
            )
            // Drops the pending timeout so it cannot fire after a result arrives; the handler
            // holds only this loader's posts.
            loader.handler.removeCallbacksAndMessages(null)
            if (!loader.timedOut) {
                loader.listener.onAdLoadFailed(loader.config, UnifiedAdError(errorCode, adError?.desc))
            }
        }

        override fun onRewardedVideoAdLoaded() {
            val status = ad.checkAdStatus()
            // The tracker is updated from the loaded ad's status before the wrapper is built and
            // before the success event reads its fields.
            status?.getATTopAdInfo()?.let { loader.tracker.bindTopOnInfo(it) }
            loader.ad = AnythinkRewardedAd(ad, loader.tracker)
            trackDetailedEvent(
                loader.tracker.slotId,
                loader.tracker.adSourceName,
                loader.tracker.adSourceId,
                loader.tracker.placementId,
                200,
                loader.tracker.networkName,
                System.currentTimeMillis() - loader.startTime,
                loader.tracker.ecpm,
                loader.tracker.segmentId,
                loader.tracker.abTestId,
                loader.tracker.networkPlacementId,
                loader.ad?.sessionId
            )
            loader.handler.removeCallbacksAndMessages(null)
            // onAdReady is sent even after a timeout, while onAdLoaded is held back; the !! relies
            // on the assignment a few lines above.
            loader.listener.onAdReady(loader.ad!!)
            if (!loader.timedOut) {
                loader.listener.onAdLoaded(loader.config)
            }
        }

        override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
            loader.ad?.trackClick()
        }

        override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
            loader.ad?.markVideoCompleted()
        }

        override fun onRewardedVideoAdPlayFailed(adError: AdError?, adInfo: ATAdInfo?) {
            adInfo?.let { loader.ad?.adInfo?.bindTopOnInfo(it) }
            loader.ad?.trackShowFailed(adError.fromAdError())
        }

        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
            adInfo?.let { loader.ad?.adInfo?.bindTopOnInfo(it) }
            loader.ad?.trackShown()
            // If ad is null, the safe call skips the whole call, including the argument, so the !!
            // is only evaluated when ad is set.
            loader.ad?.trackRevenue(loader.ad!!.adInfo.revenue)
        }
    }
}
