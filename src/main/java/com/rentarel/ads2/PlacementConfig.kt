/*
 * Holds one source-list entry: app id and key, allowed networks and campaigns, extras, and an
 * enabled flag that defaults to true.
 */
package com.rentarel.ads2

class PlacementConfig {
    var networkName: String = ""
    var appId: String = ""
    var appKey: String = ""
    var networks: List<String>? = null
    var campaigns: List<String>? = null
    var extras: Map<String, Any?>? = null
    var enabled: Boolean = true

    override fun toString(): String = super.toString()
}
