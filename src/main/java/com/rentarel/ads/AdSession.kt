/*
 * Holds the identifiers, display state and network details of one ad presentation, identified by
 * sessionId. Fields with a private setter can be filled only through bindAdData, which copies them
 * from an AdInfo. The placement, showCount, showTime, isRewarded and showFailed fields stay
 * writable by callers.
 */
package com.rentarel.ads

class AdSession(
    /**
     * 广告会话的标识符
     */
    val sessionId: String
) {

    /**
     * 广告的标识符
     */
    var adId: String = ""
        private set

    /**
     * 广告所在的场景名称
     */
    var placement: String = ""

    /**
     * 广告来源名称
     */
    var adSource: String = ""
        private set

    /**
     * 广告展示次数
     */
    var showCount: Int = 0


    /**
     * 广告展示时间
     */
    var showTime: Long = 0

    /**
     * 广告类型
     */
    var adType: String = ""
        private set

    /**
     * 广告收益价值
     */
    var revenue: Double = 0.0
        private set

    /**
     * 广告出价
     */
    var bidPrice: Double = 0.0
        private set

    /**
     * 广告格式
     */
    var adFormat: String = ""
        private set

    /**
     * 广告标题
     */
    var adTitle: String = ""
        private set


    /**
     * 广告创意ID
     */
    var adCreative: String = ""
        private set

    /**
     * 广告网络
     */
    var adNetwork: String = ""
        private set


    /**
     * 用户是否已获得奖励
     */
    var isRewarded: Boolean = false

    /**
     * 广告是否展示失败
     */
    var showFailed: Boolean = false

    /**
     * 绑定广告信息
     */
    fun bindAdData(info: AdInfo) {
        // A null networkName or networkPlacementId becomes an empty string, so adTitle, adCreative
        // and adNetwork hold strings after binding.
        this.adTitle = info.networkName.orEmpty()
        this.adSource = info.adSourceName
        this.adId = info.placementId
        this.revenue = info.ecpm
        this.bidPrice = info.revenue
        this.adType = info.slotId
        this.adFormat = info.adSourceId
        this.adCreative = info.networkPlacementId.orEmpty()
        this.adNetwork = info.networkName.orEmpty()
    }

    /**
     * Returns the default Object form, so logging a session shows none of its field values.
     */
    override fun toString(): String {
        return super.toString()
    }
}
