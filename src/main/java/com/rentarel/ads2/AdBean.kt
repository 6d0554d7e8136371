/*
 * Holds one ad source's settings as mutable fields, which AdParser fills from JSON; isValid
 * requires a non-empty unit id, format and network name.
 */
package com.rentarel.ads2

class AdBean {
    var adUnitId: String = ""
    var networkName: String = ""
    var adFormat: String = ""
    var floorPrice: Long = 0L
    var loadTimeoutSeconds: Long = 0L
    var requestIntervalSeconds: Long = 0L
    var silenceSeconds: Long = 0L
    var showInterval: Long = 0L
    var dailyLimit: Int = 0

    fun isValid(): Boolean {
        return adUnitId.isNotEmpty() && adFormat.isNotEmpty() && networkName.isNotEmpty()
    }

    override fun toString(): String = super.toString()
}
