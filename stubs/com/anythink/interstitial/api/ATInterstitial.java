/* Stand-in for TopOn's interstitial ad (com.anythink.interstitial.api.ATInterstitial); see ATFullScreenAd for what a run chooses. */
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATFullScreenAd;
import com.anythink.core.api.AdError;

public class ATInterstitial extends ATFullScreenAd {

    private ATInterstitialListener listener;

    /**
     * The context is ignored here; TopOn's interstitial uses it to load.
     */
    public ATInterstitial(Context context, String placementId) {
        super(placementId, "Interstitial");
    }

    /** The app enters the scenario it may show a placement in; the stand-in keeps no scenario statistics. */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    @Override protected void onLoaded() { listener.onInterstitialAdLoaded(); }

    @Override protected void onLoadFailed(AdError error) { listener.onInterstitialAdLoadFail(error); }

    @Override protected void onShown(ATAdInfo info) {
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
    }

    @Override protected void onShowFailed(AdError error) { listener.onInterstitialAdVideoError(error); }

    @Override protected void onClicked(ATAdInfo info) { listener.onInterstitialAdClicked(info); }

    @Override protected void onClosed(ATAdInfo info) {
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
