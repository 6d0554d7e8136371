/*
 * Loads one interstitial through the TopOn ATInterstitial SDK for a placement and reports the
 * result to an AdCallback. load records the start time, arms an optional main-thread timeout and
 * tracks the request. It then registers a listener before starting the SDK load. On success the
 * SDK ad is wrapped in a TopOnInterstitial, kept in ad and handed out, and later show, click,
 * video and close events go to that wrapper's tracking. Success or failure cancels the pending
 * timeout. Once the timeout has fired, only the load-result callbacks are suppressed.
 */
package com.rentarel.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.rentarel.ads.AdCallback
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.fromAdError
import com.rentarel.ads.AdInfo
import com.rentarel.ads2.AdBean
import com.rentarel.ads3.trackDetailedEvent
import com.rentarel.ads3.trackAdRequest
import java.util.concurrent.TimeUnit

class InterstitialLoader(
    private val callback: AdCallback<InterstitialAd>,
    private val placementId: String,
    private val config: AdBean
) {
    /**
     * Bound to the main looper, so the timeout runs on the main thread; clearing it with a null
     * token removes every pending timeout.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val adRequest = AdInfo(this.placementId, this.config)

    /**
     * Null until a load succeeds; listener events that arrive earlier are ignored through the safe
     * calls.
     */
    private var ad: TopOnInterstitial? = null

    private var startTime: Long = 0

    /**
     * Set once and never cleared, so a result arriving late still yields onAdReady but no
     * onAdLoaded or onAdLoadFailed.
     */
    private var timedOut = false

    private fun scheduleTimeout() {
        // A value of zero or less disables the timeout; for example, 5 seconds posts it 5000 ms
        // ahead.
        if (config.loadTimeoutSeconds > 0) {
            handler.postDelayed(
                { onTimeout() },
                TimeUnit.SECONDS.toMillis(config.loadTimeoutSeconds)
            )
        }
    }

    private fun onTimeout() {
        timedOut = true
        callback.onAdLoadTimeout(config)
    }

    fun load(activity: Activity) {
        startTime = System.currentTimeMillis()
        scheduleTimeout()

        trackAdRequest(
            adRequest.slotId, adRequest.adSourceName, adRequest.adSourceId, adRequest.placementId
        )

        val interstitial = ATInterstitial(
            activity,
            config.adUnitId
        )

        interstitial.setAdListener(object : ATInterstitialListener {
            override fun onInterstitialAdLoaded() {
                val topOnInfo = interstitial.checkAdStatus()
                val atInfo = topOnInfo?.getATTopAdInfo()
                if (atInfo != null) {
                    adRequest.bindTopOnInfo(atInfo)
                }

                val ad = TopOnInterstitial(interstitial, adRequest)
                this@InterstitialLoader.ad = ad

                trackDetailedEvent(
                    adRequest.slotId, adRequest.adSourceName, adRequest.adSourceId, adRequest.placementId,
                    200, adRequest.networkName, System.currentTimeMillis() - startTime, adRequest.ecpm,
                    atInfo?.currency, adRequest.networkName, atInfo?.ecpmPrecision,
                    this@InterstitialLoader.ad?.sessionId
                )
                // Cancels the timeout so it cannot fire after a result has arrived.
                handler.removeCallbacksAndMessages(null)
                callback.onAdReady(ad)

                if (!timedOut) {
                    callback.onAdLoaded(config)
                }
            }

            override fun onInterstitialAdLoadFail(adError: AdError?) {
                // A missing or non-numeric SDK code becomes 1230001; a code of "4001" stays 4001.
                val errorCode = adError?.code?.toIntOrNull() ?: 1230001
                trackDetailedEvent(
                    adRequest.slotId, adRequest.adSourceName, adRequest.adSourceId, adRequest.placementId,
                    errorCode, adRequest.networkName, System.currentTimeMillis() - startTime
                )
                handler.removeCallbacksAndMessages(null)

                if (!timedOut) {
                    callback.onAdLoadFailed(config, UnifiedAdError(errorCode, adError?.desc))
                }
            }

            override fun onInterstitialAdClicked(entity: ATAdInfo?) {
                ad?.trackClick()
            }

            // Show-time info is bound before revenue is read, so tracking uses the shown ad's
            // data; nothing is tracked if no ad was stored.
            override fun onInterstitialAdShow(entity: ATAdInfo?) {
                if (entity != null) {
                    ad?.adInfo?.bindTopOnInfo(entity)
                }

                val ad = ad ?: return

                ad.trackShown()
                ad.trackRevenue(ad.adInfo.revenue)
            }

            override fun onInterstitialAdVideoStart(entity: ATAdInfo?) {
            }

            override fun onInterstitialAdVideoEnd(entity: ATAdInfo?) {
                ad?.markVideoCompleted()
            }

            override fun onInterstitialAdVideoError(error: AdError?) {
                ad?.trackShowFailed(error.fromAdError())
            }

            override fun onInterstitialAdClose(entity: ATAdInfo?) {
                ad?.trackDismissed()
            }
        })

        interstitial.load()
    }
}
