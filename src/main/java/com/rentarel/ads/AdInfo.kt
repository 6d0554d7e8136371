/*
 * Holds one impression's ad details, seeded from an AdBean and then filled by one of two binders:
 * bindTopOnInfo for a TopOn ATAdInfo or bindMaxAd for a MAX MaxAd. Each binder overwrites the
 * placement, network, eCPM, revenue, format, segment and test fields.
 */
package com.rentarel.ads

import com.anythink.core.api.ATAdInfo
import com.applovin.mediation.MaxAd
import com.rentarel.ads2.AdBean
import com.rentarel.ads3.AdUtils
import com.rentarel.strings.StringDecoder

/**
 * Holds impression-level ad information, unified across TopOn and MAX SDKs.
 */
class AdInfo(val slotId: String, private val bean: AdBean) {

    val adSourceId: String = bean.networkName
    val adSourceName: String = bean.adFormat
    var placementId: String = bean.adUnitId
        private set
    var networkName: String? = ""
        private set
    var networkPlacementId: String? = ""
        private set
    var adFormat: String? = ""
        private set
    var extraData: String = StringDecoder.decode("", "")
    var cacheKey: String? = ""
    var ecpm: Double = 0.0
        private set
    var revenue: Double = 0.0
        private set
    var segmentId: String? = ""
        private set
    var abTestId: String? = ""
        private set

    fun bindTopOnInfo(adInfo: ATAdInfo) {
        // The shared placement id wins unless null or empty; otherwise the TopOn placement id is
        // used, then an empty string.
        this.placementId = adInfo.sharedPlacementId.takeUnless {
            it.isNullOrEmpty()
        } ?: adInfo.topOnPlacementId ?: ""
        this.networkName = AdUtils.getFirmName(adInfo.networkFirmId)

        this.ecpm = adInfo.ecpm
        // A null publisher revenue is stored as 0.0.
        this.revenue = adInfo.publisherRevenue ?: 0.0
        this.adFormat = adInfo.topOnAdFormat
        this.segmentId = adInfo.segmentId.toString()
        this.abTestId = adInfo.abTestId.toString()
        this.networkPlacementId = adInfo.networkPlacementId
    }

    fun bindMaxAd(ad: MaxAd) {
        this.placementId = ad.adUnitId
        this.networkName = ad.networkName
        // eCPM is revenue scaled to a thousand impressions, so a revenue of 0.002 gives an ecpm of
        // 2.0.
        this.ecpm = ad.revenue * 1000
        this.revenue = ad.revenue
        this.adFormat = ad.format?.label
        // With no waterfall, segmentId and abTestId become null.
        this.segmentId = ad.waterfall?.name
        this.abTestId = ad.waterfall?.testName
        this.networkPlacementId = ad.networkPlacement
    }

    override fun toString(): String {
        return super.toString()
    }

}
