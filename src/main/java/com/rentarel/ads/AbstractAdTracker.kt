/*
 * Records one loaded ad's show, click, reward, dismissal, show failure and revenue as analytics
 * events, and passes each to the attached listener together with a shared AdSession. Each event is
 * built through trackEvent with keys from StringDecoder and carries the AdInfo fields, the unit id
 * from setUnitId and a per-instance sessionId. The AdSession is created on first use and is
 * re-bound to adInfo in the reward, show, show-failure and revenue paths, so the listener gets
 * current ad data. Timestamps kept across calls (creation, last show, last click, video
 * completion) feed the elapsed-time fields, so trackShown and markVideoCompleted should run before
 * the click and dismiss calls that report them.
 */
package com.rentarel.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.rentarel.ads3.AdUtils
import com.rentarel.ads3.containsKey
import com.rentarel.ads3.getLongOrDefault
import com.rentarel.ads3.putBoolean
import com.rentarel.ads3.putLong
import com.rentarel.ads3.trackEvent
import com.rentarel.interstitial.InterstitialAd
import com.rentarel.rewarded.AdDisplay
import com.rentarel.strings.StringDecoder
import com.rentarel.mediation.MediationLogger
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply the rest of the AdAdapter behaviour and call these track methods from their
 * callbacks; a subclass that is an AdDisplay or InterstitialAd changes how shows and revenue are
 * counted.
 */
abstract class AbstractAdTracker(
    val adInfo: AdInfo
) : AdAdapter {

    /**
     * Wall-clock creation time, used for expiry and for the age field in show, show-failure and
     * revenue events.
     */
    private val createdAt = System.currentTimeMillis()
    /**
     * Once-only guards: impressionTracked and revenueTracked apply only to non-banner calls, while
     * rewardReported and videoCompleted apply to every call; none of them is ever reset.
     */
    private var impressionTracked = false
    private var revenueTracked = false
    private var rewardReported = false
    private var videoCompleted = false
    private var forceExpired = false

    /**
     * Zero means never shown, and the reward and click events then send 0 instead of a time since
     * the epoch.
     */
    private var lastShownAt = 0L
    /**
     * Incremented by trackClick, not by trackShown, and copied into stats.showCount.
     */
    private var impressionCount = 0
    /**
     * Set at the end of each trackClick, so the next click reports the gap since the previous one.
     */
    private var lastReloadAt = 0L
    private var listener: AdListener? = null
    private var placement: String? = null
    private var bidId: String? = null
    private var videoCompletedAt = 0L

    /**
     * Generated once on first read, so every event and the AdSession of this instance share one
     * id.
     */
    private val lazySessionId = lazy { AdUtils.generateUniqueId() }

    val sessionId: String by lazySessionId

    /**
     * buildStats reads sessionId, so the first access to stats also fixes the session id.
     */
    private val lazyStats = lazy { buildStats() }

    private val stats: AdSession by lazyStats

    override fun getNetworkInfo(): AdSession = stats

    /**
     * 1800000 ms is 30 minutes, so an ad created at time t counts as expired from t + 1,800,001
     * ms, or at once when forceExpired is set.
     */
    override fun isExpired(): Boolean =
        forceExpired || (System.currentTimeMillis() - createdAt) > 1800000L

    /**
     * The same value is stored as both bidId and placement, so both event fields carry it, and
     * writing it into stats builds the session if it does not exist yet.
     */
    override fun setUnitId(unitId: String) {
        bidId = unitId
        placement = unitId
        stats.placement = unitId
    }

    override fun getEcpm(): Double = adInfo.ecpm

    /**
     * Usable exactly while not expired, so forcing expiry also makes the ad unusable.
     */
    override fun isUsable(): Boolean = !isExpired()

    // -------------------- Stats Builder --------------------
    private fun buildStats(): AdSession {
        val session = AdSession(sessionId)
        session.bindAdData(adInfo)
        return session
    }

    /**
     * Time since the video completed:
     *  - -1    : not completed yet (markVideoCompleted not called)
     *  - -2    : 30 minutes or more ago
     *  - >= 0  : milliseconds since it completed
     */
    private fun millisSinceVideoCompleted(): Long {
        // A zero timestamp means markVideoCompleted never ran; completion 5 minutes ago gives
        // 300000, and 31 minutes ago gives -2.
        val start = videoCompletedAt.takeIf { it != 0L } ?: return -1L
        val elapsed = System.currentTimeMillis() - start
        return if (elapsed < TimeUnit.MINUTES.toMillis(30)) elapsed else -2L
    }

    // ==================== Tracking (dùng extension/helper) ====================

    fun trackUserRewarded() {
        // The session is rebound before the once-only check, so repeated calls still refresh stats
        // from adInfo.
        stats.bindAdData(adInfo)

        // The flag is set even when the listener is not a RewardedAdListener, so a reward skipped
        // here is never sent later; since trackDismissed clears the listener, a reward reported
        // after dismissal sends nothing.
        if (rewardReported) return
        rewardReported = true

        stats.isRewarded = true
        if (listener is RewardedAdListener) {
            trackEvent(StringDecoder.decode("", "")) {
                put(StringDecoder.decode("", ""), adInfo.adSourceId)
                put(StringDecoder.decode("", ""), adInfo.slotId)
                put(StringDecoder.decode("", ""), adInfo.adSourceName)
                put(StringDecoder.decode("", ""), adInfo.networkName ?: "")
                put(StringDecoder.decode("", ""), adInfo.placementId)
                put(StringDecoder.decode("", ""), adInfo.ecpm)
                // Time since trackShown last set lastShownAt, or 0 if it never did.
                put(StringDecoder.decode("", ""), if (lastShownAt == 0L) 0L else System.currentTimeMillis() - lastShownAt)
                put(StringDecoder.decode("", ""), placement)
                put(StringDecoder.decode("", ""), bidId)
                put(StringDecoder.decode("", ""), adInfo.segmentId)
                put(StringDecoder.decode("", ""), adInfo.abTestId)
                put(StringDecoder.decode("", ""), adInfo.networkPlacementId)
                put(StringDecoder.decode("", ""), adInfo.extraData ?: "")

                put(StringDecoder.decode("", ""), sessionId)
            }
            (listener as? RewardedAdListener)?.onUserRewarded(stats)
        }
    }

    fun trackShown(isBanner: Boolean = false) {
        stats.bindAdData(adInfo)
        // The show event goes out on every call; only the steps after the guard below are limited
        // to once.
        trackEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), adInfo.adSourceId)
            put(StringDecoder.decode("", ""), adInfo.slotId)
            put(StringDecoder.decode("", ""), adInfo.adSourceName)
            put(StringDecoder.decode("", ""), adInfo.ecpm)
            put(StringDecoder.decode("", ""), adInfo.networkName ?: "")
            put(StringDecoder.decode("", ""), adInfo.placementId)
            put(StringDecoder.decode("", ""), System.currentTimeMillis() - createdAt)
            put(StringDecoder.decode("", ""), placement)
            put(StringDecoder.decode("", ""), bidId)
            put(StringDecoder.decode("", ""), adInfo.segmentId)
            put(StringDecoder.decode("", ""), adInfo.abTestId)
            put(StringDecoder.decode("", ""), adInfo.networkPlacementId)
            put(StringDecoder.decode("", ""), adInfo.extraData ?: "")
            put(StringDecoder.decode("", ""), sessionId)
        }

        // A second non-banner call returns here, so recordShown, onShow and the lastShownAt update
        // happen once, while banners pass through every time, so three banner refreshes record
        // three shows.
        if (!isBanner) {
            if(impressionTracked) return
            impressionTracked = true
        }
        AdSdkManager.recordShown(this, adInfo.ecpm)

        // For AdDisplay ads the eCPM goes to MediationLogger only while the flag key is absent;
        // putBoolean then stores the flag, so later shows skip the log as long as that key stays
        // stored.
        if (this is AdDisplay) {
            val flagKey = StringDecoder.decode("", "")
            if (!containsKey(flagKey)) {
                MediationLogger.logEcpm(adInfo.ecpm)
                putBoolean(flagKey, true)
            }
        }

        listener?.onShow(stats)
        // Set after onShow, and feeds the elapsed-time fields of later reward, click and dismiss
        // events.
        lastShownAt = System.currentTimeMillis()
        AdController.recordShow(adInfo.slotId, adInfo.placementId)
    }

    /**
     * Records when the video completed; only the first call counts.
     */
    fun markVideoCompleted() {
        if (videoCompleted) return
        videoCompleted = true
        videoCompletedAt = System.currentTimeMillis()
    }

    protected fun setListener(listener: AdListener?) {
        this.listener = listener
    }

    /**
     * Đặt cờ hết hạn thủ công; khi true thì isExpired luôn trả về true.
     */
    protected fun setForceExpired(value: Boolean) {
        forceExpired = value
    }

    fun trackClick(isBanner: Boolean = false) {
        // Every call increments the count, so the first click sends 1 and the second sends 2.
        impressionCount++
        val elapsed = if (lastShownAt == 0L) 0L else (System.currentTimeMillis() - lastShownAt)

        stats.showCount = impressionCount
        stats.showTime = elapsed

        trackEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), adInfo.adSourceId)
            put(StringDecoder.decode("", ""), adInfo.slotId)
            put(StringDecoder.decode("", ""), adInfo.adSourceName)
            put(StringDecoder.decode("", ""), adInfo.ecpm)
            put(StringDecoder.decode("", ""), adInfo.networkName ?: "")
            put(StringDecoder.decode("", ""), adInfo.placementId)
            put(StringDecoder.decode("", ""), elapsed)
            put(StringDecoder.decode("", ""), impressionCount)
            put(StringDecoder.decode("", ""), placement)
            put(StringDecoder.decode("", ""), bidId)
            put(StringDecoder.decode("", ""), adInfo.segmentId)
            put(StringDecoder.decode("", ""), adInfo.abTestId)
            put(StringDecoder.decode("", ""), adInfo.networkPlacementId)
            put(StringDecoder.decode("", ""), adInfo.extraData ?: "")
            put(StringDecoder.decode("", ""), sessionId)
            // Gap since the previous trackClick, or 0 on the first click.
            put(
                StringDecoder.decode("", ""),
                if (lastReloadAt == 0L) 0L else (System.currentTimeMillis() - lastReloadAt)
            )
            // Sends -1, -2 or the elapsed milliseconds, as millisSinceVideoCompleted defines.
            put(StringDecoder.decode("", ""), millisSinceVideoCompleted())
        }

        listener?.onClick(stats)
        // Updated after the event, so this click reports its own gap before the timestamp is
        // replaced.
        lastReloadAt = System.currentTimeMillis()
    }

    /**
     * Unlike trackShown, this method neither rebinds stats nor has a once-only guard.
     */
    fun trackDismissed() {
        trackEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), adInfo.adSourceId)
            put(StringDecoder.decode("", ""), adInfo.slotId)
            put(StringDecoder.decode("", ""), adInfo.adSourceName)
            put(StringDecoder.decode("", ""), adInfo.ecpm)
            put(StringDecoder.decode("", ""), adInfo.networkName ?: "")
            put(StringDecoder.decode("", ""), adInfo.placementId)
            // Time since the last trackShown set lastShownAt.
            put(StringDecoder.decode("", ""), System.currentTimeMillis() - lastShownAt)
            put(StringDecoder.decode("", ""), placement)
            put(StringDecoder.decode("", ""), bidId)
            put(StringDecoder.decode("", ""), adInfo.segmentId)
            put(StringDecoder.decode("", ""), adInfo.abTestId)
            put(StringDecoder.decode("", ""), adInfo.networkPlacementId)
            put(StringDecoder.decode("", ""), adInfo.extraData ?: "")
            put(StringDecoder.decode("", ""), sessionId)
            put(StringDecoder.decode("", ""), millisSinceVideoCompleted())
        }
        listener?.onClose(stats)
        // Dropping the listener after onClose means later track calls on this instance reach no
        // listener, and trackUserRewarded no longer sends its event.
        listener = null
    }

    fun trackShowFailed(error: UnifiedAdError) {
        stats.bindAdData(adInfo)
        // Marks the session so that onShowFailed sees the failure; nothing in this class clears
        // the flag.
        stats.showFailed = true
        // Adds the error code and message after the common fields.
        trackEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), adInfo.adSourceId)
            put(StringDecoder.decode("", ""), adInfo.slotId)
            put(StringDecoder.decode("", ""), adInfo.adSourceName)
            put(StringDecoder.decode("", ""), adInfo.ecpm)
            put(StringDecoder.decode("", ""), adInfo.networkName ?: "")
            put(StringDecoder.decode("", ""), adInfo.placementId)
            put(StringDecoder.decode("", ""), System.currentTimeMillis() - createdAt)
            put(StringDecoder.decode("", ""), placement)
            put(StringDecoder.decode("", ""), bidId)
            put(StringDecoder.decode("", ""), adInfo.segmentId)
            put(StringDecoder.decode("", ""), adInfo.abTestId)
            put(StringDecoder.decode("", ""), adInfo.networkPlacementId)
            put(StringDecoder.decode("", ""), adInfo.extraData ?: "")
            put(StringDecoder.decode("", ""), sessionId)
            put(StringDecoder.decode("", ""), error.code)
            put(StringDecoder.decode("", ""), error.message)
        }
        listener?.onShowFailed(stats)
    }

    fun trackRevenue(
        price: Double,
        maxAd: MaxAd? = null,
        isBanner: Boolean = false
    ) {
        stats.bindAdData(adInfo)
        
        // Same banner rule as trackShown: non-banner revenue is recorded once, banner revenue on
        // every call.
        if (!isBanner) {
            if (revenueTracked) return
            revenueTracked = true
        }
        
        // The price argument is used only here; the Adjust report below takes its amount from
        // adInfo.revenue or from maxAd.
        AdSdkManager.recordRevenue(this, price)

        // AdDisplay is checked before InterstitialAd, so a class that is both is counted as
        // AdDisplay.
        val adTypeKey = when {
            this is AdDisplay -> StringDecoder.decode("", "")
            this is InterstitialAd -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        // A persistent counter per ad type: a stored 4 becomes 5, which is saved and sent in the
        // event, and a missing key starts from 0, so the first revenue sends 1.
        val currentCount = getLongOrDefault(StringDecoder.decode("", "") + adTypeKey, 0L) + 1L

        putLong(StringDecoder.decode("", "") + adTypeKey, currentCount)
        trackEvent(StringDecoder.decode("", "")) {
            put(StringDecoder.decode("", ""), adInfo.adSourceId)
            put(StringDecoder.decode("", ""), adInfo.slotId)
            put(StringDecoder.decode("", ""), adInfo.adSourceName)
            put(StringDecoder.decode("", ""), adInfo.ecpm)
            put(StringDecoder.decode("", ""), adInfo.networkName ?: "")
            put(StringDecoder.decode("", ""), adInfo.placementId)
            put(StringDecoder.decode("", ""), System.currentTimeMillis() - createdAt)
            put(StringDecoder.decode("", ""), placement)
            put(StringDecoder.decode("", ""), bidId)
            put(StringDecoder.decode("", ""), adInfo.segmentId)
            put(StringDecoder.decode("", ""), adInfo.abTestId)
            put(StringDecoder.decode("", ""), adInfo.networkPlacementId)
            put(StringDecoder.decode("", ""), adInfo.extraData ?: "")
            put(StringDecoder.decode("", ""), sessionId)
            put(StringDecoder.decode("", ""), currentCount)

        }

        // Adjust Revenue
        if (adInfo.adSourceId == StringDecoder.decode("", "")) {
            val adjustAdRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
            adjustAdRevenue.setRevenue(adInfo.revenue, StringDecoder.decode("", ""))
            adjustAdRevenue.setAdRevenueNetwork(adInfo.networkName)
            adjustAdRevenue.setAdRevenueUnit(adInfo.placementId)
            adjustAdRevenue.setAdRevenuePlacement("")
            Adjust.trackAdRevenue(adjustAdRevenue)
        } else if (adInfo.adSourceId == StringDecoder.decode("", "") && maxAd != null) {
            val adjustAdRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
            adjustAdRevenue.setRevenue(maxAd.getRevenue(), StringDecoder.decode("", ""))
            adjustAdRevenue.setAdRevenueNetwork(maxAd.getNetworkName())
            adjustAdRevenue.setAdRevenueUnit(maxAd.getAdUnitId())
            adjustAdRevenue.setAdRevenuePlacement(maxAd.getPlacement())
            Adjust.trackAdRevenue(adjustAdRevenue)
        }
    }

}
