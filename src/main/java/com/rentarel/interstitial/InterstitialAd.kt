/*
 * Contract for a showable interstitial ad that accepts an AdListener for its events.
 */
package com.rentarel.interstitial

import android.app.Activity
import com.rentarel.ads.AdAdapter
import com.rentarel.ads.AdListener

/**
 * 插页广告
 */
interface InterstitialAd : AdAdapter {
    /**
     * 展示广告
     */
    fun show(activity: Activity)

    fun setEventListener(listener: AdListener)
}
