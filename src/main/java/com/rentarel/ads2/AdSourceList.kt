/*
 * Mutable holder whose enabled flag starts false and whose items stay null until set.
 */
package com.rentarel.ads2

/** The parsed ad config: the mediation networks and whether bidding is on. */
class AdSourceList {
    var enabled: Boolean = false
    var items: List<PlacementConfig>? = null

    override fun toString(): String = super.toString()
}
