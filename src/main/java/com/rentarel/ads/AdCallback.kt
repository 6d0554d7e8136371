package com.rentarel.ads

import com.rentarel.ads2.AdBean

/**
 * Unified ad lifecycle callback.
 *
 * @param T The concrete adapter type passed to [onAdShown].
 */
interface AdCallback<T : AdAdapter?> {
    /**
     * Called when the ad fails to load.
     *
     * @param bean  The ad configuration
     * @param error The error code and detail message
     */
    fun onAdLoadFailed(bean: AdBean, error: UnifiedAdError)

    /**
     * Called when the ad finishes loading successfully.
     */
    fun onAdLoaded(adBean: AdBean)

    /**
     * Called when the user clicks the ad.
     */
    fun onAdClicked(bean: AdBean)

    /**
     * Called when the ad is shown.
     *
     * @param adapter The adapter instance managing the impression.
     */
    fun onAdShown(adapter: T)
}
