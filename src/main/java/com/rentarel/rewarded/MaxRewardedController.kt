/*
 * Wraps a loaded MaxRewardedAd as an AdDisplay whose show and revenue events go through
 * AbstractAdTracker. show checks the placement with AdController before displaying and binds
 * revenue data to adInfo.
 */
package com.rentarel.rewarded

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
import com.rentarel.ads.AdController
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.RewardedAdListener
import com.rentarel.ads.AbstractAdTracker
import com.rentarel.ads.AdInfo

/**
 * MAX 激励广告追踪器
 */
internal class MaxRewardedController(
    private val rewardedAd: MaxRewardedAd,
    adInfo: AdInfo
) : AbstractAdTracker(adInfo), AdDisplay {

    override fun show(activity: Activity) {
        // When AdController refuses the slot, a show failure is tracked and the ad is never shown.
        if (!AdController.canShowPlacement(adInfo.slotId)) {
            trackShowFailed(UnifiedAdError(1240000, null))
            return
        }
        adInfo.extraData = activity.javaClass.simpleName
        setForceExpired(true)
        // The revenue listener is attached before showAd so that revenue from this display is
        // bound to adInfo and tracked.
        rewardedAd.setRevenueListener { ad ->
            adInfo.bindMaxAd(ad)
            trackRevenue(ad.revenue, ad)
        }
        rewardedAd.showAd()
    }

    override fun onAdResult(listener: RewardedAdListener) {
        setListener(listener)
    }

}
