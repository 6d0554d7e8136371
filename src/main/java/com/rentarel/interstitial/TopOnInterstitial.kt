/*
 * Wraps a loaded ATInterstitial as an InterstitialAd whose tracking comes from AbstractAdTracker.
 * show first checks AdController's slot gate and reports 1240000 if it is blocked. It then records
 * the activity's class name, enters the ad scenario, and shows only if the SDK ad is still ready,
 * otherwise reporting 1240001.
 */
package com.rentarel.interstitial

import android.app.Activity
import com.anythink.interstitial.api.ATInterstitial
import com.rentarel.ads.AbstractAdTracker
import com.rentarel.ads.AdController
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.AdInfo
import com.rentarel.ads.AdListener

class TopOnInterstitial(
    private val interstitial: ATInterstitial,
    adInfo: AdInfo
) : AbstractAdTracker(adInfo), InterstitialAd {
    override fun setEventListener(listener: AdListener) {
        this.setListener(listener)
    }

    override fun show(activity: Activity) {
        if (!AdController.canShowPlacement(adInfo.slotId)) {
            this.trackShowFailed(UnifiedAdError(1240000, null))
            return
        }

        adInfo.extraData = activity.javaClass.simpleName

        ATInterstitial.entryAdScenario(adInfo.placementId, "")
        if (this.interstitial.isAdReady()) {
            this.setForceExpired(true)
            this.interstitial.show(activity)
        } else {
            this.trackShowFailed(UnifiedAdError(1240001, null))
        }
    }
}
