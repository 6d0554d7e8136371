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
     * Returns whether the ad has expired: shown already, or loaded too long ago.
     */
    fun isExpired(): Boolean

    /**
     * Returns whether the ad can still be shown (not expired).
     */
    fun isUsable(): Boolean

    /**
     * Returns the network info of the current ad.
     */
    fun getNetworkInfo():AdSession
}
