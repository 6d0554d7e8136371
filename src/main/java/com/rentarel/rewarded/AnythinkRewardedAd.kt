/*
 * Wraps a loaded Anythink rewarded video so callers can show it and receive results through the
 * shared tracker base. Showing is gated per slot by AdController.
 */
package com.rentarel.rewarded

import android.app.Activity
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.rentarel.ads.AbstractAdTracker
import com.rentarel.ads.AdController
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.RewardedAdListener
import com.rentarel.ads.AdInfo

class AnythinkRewardedAd(
    private val ad: ATRewardVideoAd,
    tracker: AdInfo
) : AbstractAdTracker(tracker), com.rentarel.rewarded.AdDisplay {

    override fun show(activity: Activity) {
        if (!AdController.canShowPlacement(adInfo.slotId)) {
            // A blocked slot is reported as a show failure with code 1240000, and the SDK is never
            // asked to show.
            trackShowFailed(UnifiedAdError(1240000, null))
            return
        }
        adInfo.extraData = activity.javaClass.simpleName
        // Set before the SDK call, so the ad is marked even if showing fails.
        setForceExpired(true)
        ad.show(activity)
    }

    override fun onAdResult(listener: RewardedAdListener) = setListener(listener)
}
