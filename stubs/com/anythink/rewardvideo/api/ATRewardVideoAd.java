/*
 * Stand-in for TopOn's rewarded video (com.anythink.rewardvideo.api.ATRewardVideoAd); see ATFullScreenAd for what a
 * run chooses. The user watching to the end is the hook reward().
 */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATFullScreenAd;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd extends ATFullScreenAd {

    private ATRewardVideoListener listener;

    /**
     * The context is ignored here; TopOn's rewarded video uses it to load.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId, "RewardedVideo");
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** The user watches the shown ad to its end and earns the reward. */
    public void reward() {
        listener.onRewardedVideoAdPlayEnd(shown);
        listener.onReward(shown);
    }

    @Override protected void onLoaded() { listener.onRewardedVideoAdLoaded(); }

    @Override protected void onLoadFailed(AdError error) { listener.onRewardedVideoAdFailed(error); }

    @Override protected void onShown(ATAdInfo info) { listener.onRewardedVideoAdPlayStart(info); }

    @Override protected void onShowFailed(AdError error) { listener.onRewardedVideoAdPlayFailed(error, null); }

    @Override protected void onClicked(ATAdInfo info) { listener.onRewardedVideoAdPlayClicked(info); }

    @Override protected void onClosed(ATAdInfo info) { listener.onRewardedVideoAdClosed(info); }
}
