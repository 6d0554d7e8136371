package com.rentarel.ads2

import com.rentarel.ib.m

fun PlacementConfig?.containsCampaign(campaign: String): Boolean {
    return this?.campaigns?.any { m.K(campaign, it, true) } == true
}

fun PlacementConfig?.containsNetwork(netWork: String): Boolean {
    return this?.networks?.any { m.K(netWork, it, true) } == true
}
