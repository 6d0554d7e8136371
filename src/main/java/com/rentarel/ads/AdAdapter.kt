package com.rentarel.ads

/**
 * Common interface for ad adapters.
 */
interface AdAdapter {
    /**
     * Sets the ad unit ID.
     *
     * @param placementId Ad unit/placement ID
     */
    fun setUnitId(placementId: String)

    /**
     * Returns the current ad's eCPM.
     */
    fun getEcpm(): Double

    /**
     * Returns whether an ad is loaded and ready to show.
     */
    fun isReady(): Boolean

    /**
     * Returns whether ad is showing
     */
    fun isShowing(): Boolean

    /**
     * Returns the network info of the current ad.
     */
    fun getNetworkInfo():AdSession
}
