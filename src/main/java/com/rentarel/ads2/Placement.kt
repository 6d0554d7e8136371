/*
 * Describes one placement's pacing values and four candidate ad lists, and picks which ads may be
 * requested right now. adsForStrategy chooses a list from the current mediation type, and
 * firstAdList uses the fallback list. Both pass through filterAds, which drops ads that
 * AdController rejects. filterAds also pushes the currently forbidden networks into the matching
 * ad SDK, so reading either property has side effects on SDK state.
 */
package com.rentarel.ads2

import com.anythink.core.api.ATSDK
import com.rentarel.ads.AdController
import com.rentarel.ads.AdSdkManager
import com.rentarel.ads3.AdUtils
import com.rentarel.mediation.MediationType
import com.rentarel.strings.StringDecoder

class Placement {
    var silenceSeconds: Long = 0L
    var requestIntervalSeconds: Long = 0L
    var frequencyCap: Long = 0L
    var primaryAds: List<AdBean>? = null
    var secondaryAds: List<AdBean>? = null
    var fallbackAds: List<AdBean>? = null
    var bidAds: List<AdBean>? = null
    var adCount: Int = 0
    var waitSeconds: Long = 0L
    var minRequestSeconds: Long = 0L
    var failMinRequestSeconds: Long = 0L
    var placementName: String = ""
    var enabled: Boolean = true

    /**
     * Recomputed on every read: a network counts as forbidden while its openTimestamp is still
     * later than the current time.
     */
    private val forbiddenNetworks: List<String>
        get() {
            val items = AdSdkManager.items
            val result = ArrayList<String>()
            if (items != null) {
                for (item in items) {
                    if (item.openTimestamp > System.currentTimeMillis()) {
                        result.add(item.network)
                    }
                }
            }
            return result
        }

    // Only the first ad left after filtering is offered.
    val firstAdList: List<AdBean>?
        get() {
            // Reading this property also runs the SDK updates in filterAds, even when only one ad
            // ends up returned.
            val filtered = filterAds(fallbackAds)
            return if (filtered.isNullOrEmpty()) null else {
                listOf(filtered.first())
            }
        }

    val adsForStrategy: List<AdBean>?
        get() {
            val mediationType = AdSdkManager.mediationType
            // If the chosen list is null, or the type is DEFAULT, primaryAds is used instead; for
            // example, SECONDARY with no secondaryAds yields the filtered primary list.
            val rawList = when (mediationType) {
                MediationType.PRIMARY -> primaryAds
                MediationType.SECONDARY -> secondaryAds
                MediationType.BIDDING -> bidAds
                MediationType.DEFAULT -> null
            } ?: primaryAds
            return filterAds(rawList)
        }

    // Besides filtering, passes the currently forbidden networks on to the SDK that serves each allowed ad.
    private fun filterAds(list: List<AdBean>?): List<AdBean>? {
        val forbidden = forbiddenNetworks
        // A null list returns null, but a list whose ads are all rejected returns an empty list.
        val items = list ?: return null
        val result = ArrayList<AdBean>()
        for (item in items) {
            var keep = true
            if (!AdController.canShowBean(placementName, item)) {
                keep = false
            } else {
                val networkName = item.networkName
                if (networkName == StringDecoder.decode("", "")) {
                    // For this network, the forbidden names are converted to numeric firm ids and
                    // set as the exclusion list for this ad unit.
                    ATSDK.setFilterNetworkFirmIdList(item.adUnitId, toNetworkFirmIds(forbidden))
                } else if (networkName == StringDecoder.decode("", "")) {
                    // For this network, the prefixed forbidden names plus any cached extra
                    // keywords replace the AppLovin targeting keywords, so each matching ad
                    // overwrites the previous assignment.
                    val keywords = prefixNetworkNames(forbidden)
                    AdSdkManager.getAdManager().getExtraKeywords()?.let { cached ->
                        keywords.addAll(cached)
                    }
                    AdSdkManager.appLovinSdk?.targetingData?.keywords = keywords
                }
            }
            if (keep) {
                result.add(item)
            }
        }
        return result
    }

    private fun prefixNetworkNames(forbiddenNetworkList: List<String>): MutableList<String> {
        val result = ArrayList<String>()
        for (item in forbiddenNetworkList) {
            result.add(StringDecoder.decode("", "") + item)
        }
        return result
    }

    private fun toNetworkFirmIds(forbiddenNetworkList: List<String>): MutableList<String> {
        val result = ArrayList<String>()
        for (item in forbiddenNetworkList) {
            val type = AdUtils.getNetworkType(item)
            // Only positive network types are passed on, so names that AdUtils does not map to a
            // positive value are dropped.
            if (type > 0) {
                result.add(type.toString())
            }
        }
        return result
    }

    override fun toString(): String = super.toString()
}
