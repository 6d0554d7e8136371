package com.rentarel.ads

import com.rentarel.ads2.AdBean

/**
 * Unified ad lifecycle callback.
 *
 * @param T The concrete adapter type passed to [onAdReady].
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
     * Called when the ad does not load within its timeout.
     */
    fun onAdLoadTimeout(bean: AdBean)

    /**
     * Called with the loaded ad, ready to show.
     *
     * @param adapter The loaded ad.
     */
    fun onAdReady(adapter: T)
}
