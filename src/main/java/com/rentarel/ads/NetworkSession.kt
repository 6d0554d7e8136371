package com.rentarel.ads

/**
 * Pairs an ad network name with the time it was opened.
 */
class NetworkSession(val network: String, val openTimestamp: Long) {

    override fun toString(): String {
        return super.toString()
    }
}
