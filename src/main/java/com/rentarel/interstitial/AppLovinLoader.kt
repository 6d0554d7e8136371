/*
 * Loads one interstitial ad unit through AppLovin MAX for a placement and reports the outcome
 * through AdCallback. load records the start time, arms an optional timeout on the main looper,
 * logs the request, and then creates the MaxInterstitialAd with a single listener. A successful
 * load wraps the ad in AppLovinInterstitial, and the listener then feeds its click, display and
 * hide events into that wrapper. Both success and failure log the elapsed time and cancel the
 * timeout. The timedOut flag is shared by the timeout runnable and the listener, and it holds back
 * late onAdLoaded and onAdLoadFailed calls but not onAdReady.
 */
package com.rentarel.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.rentarel.ads.AdCallback
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.fromMaxError
import com.rentarel.ads.AdInfo
import com.rentarel.ads.AdSdkManager
import com.rentarel.ads2.AdBean
import com.rentarel.ads3.trackDetailedEvent
import com.rentarel.ads3.trackAdRequest
import java.util.concurrent.TimeUnit

/**
 * 加载指定坑位的插页广告
 */
class AppLovinLoader(
    private val callback: AdCallback<InterstitialAd>,
    private val placement: String,
    private val item: AdBean,
) {
    /**
     * The same AdInfo serves request logging and, after a load, the AppLovinInterstitial wrapper,
     * so both report the same slot data.
     */
    private val tracker = AdInfo(placement, item)
    /**
     * This stays null until onAdLoaded, so click and display events that arrive earlier are
     * dropped by the ?. calls.
     */
    private var currentAd: AppLovinInterstitial? = null
    private var startTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private var timedOut = false

    private fun start() {
        // A zero or negative setting arms no timeout, so timedOut stays false. For example, a
        // setting of 5 seconds posts the timeout after 5000 ms.
        if (item.loadTimeoutSeconds <= 0) return
        val timeoutMillis = TimeUnit.SECONDS.toMillis(item.loadTimeoutSeconds)
        handler.postDelayed({ onTimeOut() }, timeoutMillis)
    }

    // 超时后不再回调加载结果
    private fun onTimeOut() {
        // The flag is set before the callback so that any load result arriving later sees it.
        timedOut = true
        callback.onAdLoadTimeout(item)
    }


    fun load(activity: Activity) {
        startTime = System.currentTimeMillis()
        start()
        trackAdRequest(tracker.slotId, tracker.adFormat.orEmpty(), tracker.placementId, tracker.adSourceName)
        val interstitialAd = MaxInterstitialAd(item.adUnitId, AdSdkManager.appLovinSdk, activity)
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdClicked(ad: MaxAd) {
                currentAd?.trackClick()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                currentAd?.adInfo?.bindMaxAd(ad)
                currentAd?.trackShowFailed(error.fromMaxError())
            }

            override fun onAdDisplayed(ad: MaxAd) {
                currentAd?.adInfo?.bindMaxAd(ad)
                currentAd?.trackShown()
            }

            override fun onAdHidden(ad: MaxAd) {
                currentAd?.trackDismissed()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                trackDetailedEvent(
                    tracker.slotId, tracker.adFormat.orEmpty(), tracker.placementId, tracker.adSourceName, error.code,
                    tracker.networkName, System.currentTimeMillis() - startTime
                )
                // removeCallbacksAndMessages(null) clears every pending runnable on this handler,
                // and here the only one is the timeout.
                handler.removeCallbacksAndMessages(null)
                // After a timeout, the failure is still logged but is not passed to the callback.
                if (!timedOut) callback.onAdLoadFailed(item, UnifiedAdError(error.code, error.message))
            }

            override fun onAdLoaded(ad: MaxAd) {
                tracker.bindMaxAd(ad)
                currentAd = AppLovinInterstitial(interstitialAd, tracker)
                // The result is logged with code 200 and the elapsed time. For example, a start at
                // 1000 ms and a load at 3500 ms log 2500.
                trackDetailedEvent(
                    tracker.slotId, tracker.adFormat.orEmpty(), tracker.placementId, tracker.adSourceName, 200,
                    tracker.networkName, System.currentTimeMillis() - startTime, tracker.revenue,
                    tracker.networkName, tracker.networkPlacementId, ad.creativeId, currentAd?.sessionId
                )
                handler.removeCallbacksAndMessages(null)
                // onAdReady receives the wrapper even after a timeout, and only onAdLoaded is held
                // back.
                callback.onAdReady(currentAd!!)
                if (!timedOut) callback.onAdLoaded(item)
            }
        })

        // The load starts only after the listener is attached, so the listener receives every
        // result.
        interstitialAd.loadAd()
    }
}
