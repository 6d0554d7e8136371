/*
 * Receives the outcome of an interstitial load: either no ad is available or a loaded
 * InterstitialAd.
 */
package com.rentarel.ads

import com.rentarel.interstitial.InterstitialAd

interface AdLoadListener {
    fun onNoAd()

    /**
     * @param result 广告加载结果
     */
    fun onLoadResult(result: InterstitialAd)


}
