/*
 * Case-insensitive membership checks on a possibly null config; a null config or a null list
 * yields false.
 */
package com.rentarel.ads2

fun PlacementConfig?.containsCampaign(campaign: String): Boolean {
    return this?.campaigns?.any { campaign.equals(it, true) } == true
}

fun PlacementConfig?.containsNetwork(netWork: String): Boolean {
    return this?.networks?.any { netWork.equals(it, true) } == true
}
