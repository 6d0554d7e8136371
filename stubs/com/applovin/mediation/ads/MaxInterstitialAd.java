/* Stand-in for AppLovin MAX's interstitial ad (com.applovin:applovin-sdk); see MaxFullscreenAd for what a run chooses. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd {

    /**
     * Unlike MAX, sdk and activity are ignored.
     */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
