/*
 * Wraps a loaded MaxInterstitialAd as an InterstitialAd. show checks the placement gate, records
 * the showing activity's class name, marks the ad force-expired and registers a revenue listener
 * before it displays the ad. Revenue events copy the MaxAd's details into adInfo and then pass the
 * amount to the tracker.
 */
package com.rentarel.interstitial

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.rentarel.ads.AbstractAdTracker
import com.rentarel.ads.AdController
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.AdInfo
import com.rentarel.ads.AdListener

class AppLovinInterstitial(
    private val ad: MaxInterstitialAd,
    adInfo: AdInfo,
) : AbstractAdTracker(adInfo), InterstitialAd {

    override fun show(activity: Activity) {
        // 坑位不允许展示时直接回调失败
        if (!AdController.canShowPlacement(adInfo.slotId)) {
            // When the placement is blocked, the failure is reported with the fixed code 1240000
            // and no message, and showAd is never called.
            trackShowFailed(UnifiedAdError(1240000, null))
            return
        }
        adInfo.extraData = activity.javaClass.simpleName
        setForceExpired(true)
        // The listener is set again on each show, and the lambda captures this wrapper, so revenue
        // is credited to it.
        ad.setRevenueListener { reportRevenue(this, it) }
        ad.showAd()
    }

    override fun setEventListener(listener: AdListener) {
        setListener(listener)
    }

    companion object {
        private fun reportRevenue(interstitial: AppLovinInterstitial, ad: MaxAd) {
            // bindMaxAd runs first so that adInfo already holds the paid ad's data when
            // trackRevenue reports it.
            interstitial.adInfo.bindMaxAd(ad)
            interstitial.trackRevenue(ad.revenue, ad)
        }
    }
}
