/*
 * Loads one AppLovin MAX rewarded ad for a placement and reports the outcome to an AdCallback,
 * following the same flow as the Anythink loader. load stamps a start time, arms an optional
 * main-thread timeout, logs the request, then registers an anonymous listener on the shared MAX
 * instance and starts loading. On success the MAX ad is wrapped in MaxRewardedController and
 * stored in ad; display, click, reward and close callbacks then go to that wrapper. The timeout
 * and the listener share the handler and the timedOut flag.
 */
package com.rentarel.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.rentarel.ads.AdCallback
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.fromMaxError
import com.rentarel.ads.AdInfo
import com.rentarel.ads.AdSdkManager
import com.rentarel.ads2.AdBean
import com.rentarel.ads3.trackDetailedEvent
import com.rentarel.ads3.trackAdRequest
import java.util.concurrent.TimeUnit

class MaxRewardLoader(
    private val listener: AdCallback<com.rentarel.rewarded.AdDisplay>,
    private val placement: String,
    private val config: AdBean
) {
    /**
     * Holds slot, source and network details; onAdLoaded binds the loaded MaxAd into it before the
     * success event reads it.
     */
    private val tracker = AdInfo(placement, config)
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Once true, load results are still logged but onAdLoaded and onAdLoadFailed are suppressed.
     */
    private var timedOut: Boolean = false
    private var startTime: Long = 0L
    private var ad: MaxRewardedController? = null

    // Reports a timeout once the configured number of seconds has passed without a load result.
    private fun scheduleTimeout() {
        // Zero or less disables the timeout; 8 seconds posts onTimeout after 8000 ms.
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
        // The instance comes from MaxRewardedAd.getInstance for this ad unit, using the SDK held
        // by AdSdkManager.
        val maxRewardedAd = MaxRewardedAd.getInstance(config.adUnitId, AdSdkManager.appLovinSdk, activity)
        maxRewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdClicked(ad: MaxAd) {
                // The qualified name is needed because the callback parameter ad shadows the
                // loader's ad field.
                this@MaxRewardLoader.ad?.trackClick()
            }

            override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
                this@MaxRewardLoader.ad?.adInfo?.bindMaxAd(ad)
                this@MaxRewardLoader.ad?.trackShowFailed(e.fromMaxError())
            }

            override fun onAdDisplayed(ad: MaxAd) {
                this@MaxRewardLoader.ad?.adInfo?.bindMaxAd(ad)
                this@MaxRewardLoader.ad?.trackShown()
            }

            override fun onAdHidden(ad: MaxAd) {
                this@MaxRewardLoader.ad?.trackDismissed()
            }

            override fun onAdLoadFailed(adUnitId: String, e: MaxError) {
                trackDetailedEvent(
                    tracker.slotId,
                    tracker.adSourceName,
                    tracker.adSourceId,
                    tracker.placementId,
                    e.code,
                    tracker.networkName,
                    System.currentTimeMillis() - startTime
                )
                // Cancels the pending timeout so it cannot also fire for this load.
                handler.removeCallbacksAndMessages(null)
                if (!timedOut) {
                    listener.onAdLoadFailed(config, UnifiedAdError(e.code, e.message))
                }
            }

            override fun onAdLoaded(ad: MaxAd) {
                // The tracker is bound before the success event so that ecpm and network fields
                // come from the loaded ad.
                tracker.bindMaxAd(ad)
                this@MaxRewardLoader.ad = MaxRewardedController(maxRewardedAd, tracker)
                trackDetailedEvent(
                    tracker.slotId,
                    tracker.adSourceName,
                    tracker.adSourceId,
                    tracker.placementId,
                    200,
                    tracker.networkName,
                    System.currentTimeMillis() - startTime,
                    tracker.ecpm,
                    tracker.segmentId,
                    tracker.abTestId,
                    tracker.networkPlacementId,
                    this@MaxRewardLoader.ad?.sessionId
                )
                handler.removeCallbacksAndMessages(null)
                // onAdReady is sent even after a timeout; only onAdLoaded waits on timedOut. The
                // !! relies on the assignment just above.
                listener.onAdReady(this@MaxRewardLoader.ad!!)
                if (!timedOut) {
                    listener.onAdLoaded(config)
                }
            }

            override fun onRewardedVideoCompleted(ad: MaxAd) {
                this@MaxRewardLoader.ad?.markVideoCompleted()
            }

            // Nothing is tracked at video start; completion and reward have their own callbacks.
            override fun onRewardedVideoStarted(ad: MaxAd) = Unit

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                this@MaxRewardLoader.ad?.trackUserRewarded()
            }
        })
        // Loading starts only after the listener is set, so every callback reaches it.
        maxRewardedAd.loadAd()
    }
}
