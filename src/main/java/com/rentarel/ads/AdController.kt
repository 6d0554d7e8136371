/*
 * Decides whether ad placements and individual ad units may request or show an ad, and records the
 * times and daily counts those decisions read back. Every value is kept in a key-value store.
 * Placement-level state is keyed by the bare placement name, and unit-level state by the placement
 * name plus the ad unit id. Each key takes one of four fixed suffixes: request time, show time,
 * daily count or day stamp. The checks only change if callers invoke recordRequestTime or
 * recordPlacementRequestTime after a request and recordShow after a show. Day boundaries follow
 * DateUtils.isToday, in local time.
 */
package com.rentarel.ads

import android.text.format.DateUtils
import android.util.Log
import com.rentarel.ads2.AdBean
import com.rentarel.ads2.AdConfigManager
import com.rentarel.ads2.Placement
import com.rentarel.ads3.PlacementConfig
import com.rentarel.ads3.getInt
import com.rentarel.ads3.getLong
import com.rentarel.ads3.putInt
import com.rentarel.ads3.putLong
import com.rentarel.strings.StringDecoder
import java.util.concurrent.TimeUnit

internal object AdController {
    /**
     * These suffixes are appended to a placement key or to a placement-plus-unit key. Placement
     * and unit state share the same suffixes and differ only in the key prefix.
     */
    private val requestTimeSuffix = StringDecoder.decode("", "")

    private val dailyCountSuffix = StringDecoder.decode("", "")

    private val dayStampSuffix = StringDecoder.decode("", "")

    private val showTimeSuffix = StringDecoder.decode("", "")
    private val TAG: String = ""

    /**
     * Returns false until AdSdkManager reports that it is initialized. After that, both the SDK
     * switch and the placement config switch must be on.
     */
    fun isAdEnabled(): Boolean {
        if (!AdSdkManager.isInitialized) return false
        if (!AdSdkManager.isEnabled()) return false
        return PlacementConfig.isEnabled()
    }

    /**
     * Checks run cheapest first and stop at the first failure. It does not consult isAdEnabled or
     * any placement-level limit, which are handled by isPlacementReady and canShowPlacement.
     */
    fun canShowBean(placementName: String, bean: AdBean): Boolean {
        // 0. 广告数据校验
        if (!bean.isValid()) return false

        // 1. 检查广告商是否支持
        val providerSupported = AdSdkManager.getAdManager().providers.contains(bean.networkName)
        // An unsupported network is the only rejection here that gets logged, with the placement,
        // unit id and network name.
        if (!providerSupported) {
            Log.i(
                TAG, StringDecoder.decode(
                    "",
                    ""
                ) + placementName + StringDecoder.decode(
                    "",
                    ""
                ) + bean.adUnitId + StringDecoder.decode(
                    "",
                    ""
                ) + bean.networkName + StringDecoder.decode(
                    "",
                    ""
                )
            )
            return false
        }

        // 2. 检查沉默时间
        if (!isSilenceOver(bean.silenceSeconds)) return false

        // 3. 检查请求间隔
        if (!isRequestIntervalPassed(placementName, bean.adUnitId, bean.requestIntervalSeconds)) return false

        // 4. 检查配额和显示间隔
        return isShowAllowed(placementName, bean)
    }


    /**
     * Before the count is read, it is cleared if its day stamp is unset or not from today, so
     * earlier days never count. Example: with a limit of 3, a count of 2 returns true. After one
     * more recordShow the count is 3 and the check returns false.
     */
    fun isWithinBeanLimit(placementName: String, bean: AdBean): Boolean {
        // 如果限额为0或负数，表示无限制
        if (bean.dailyLimit <= 0) return true

        val key = buildKey(placementName, bean.adUnitId)
        resetDailyCountIfNeeded(key)
        val todayCount = getInt(key + dailyCountSuffix)
        return !(bean.dailyLimit <= todayCount)
    }


    /**
     * Passes only when strictly more than the interval has elapsed since this unit's stored
     * request time. Example: 30 seconds becomes 30000 ms, so a request stored at 10000 ms blocks
     * until the clock reads 40001 ms.
     */
    private fun isRequestIntervalPassed(
        placementName: String,
        adUnitId: String,
        requestInterval: Long
    ): Boolean {
        val intervalMs = TimeUnit.SECONDS.toMillis(requestInterval)
        if (intervalMs <= 0) return true
        val lastRequestTime = getRequestTime(placementName, adUnitId)
        return System.currentTimeMillis() - lastRequestTime - intervalMs > 0
    }

    /**
     * Uses the same rule as the request check, but against the per-unit show time written by
     * recordShow.
     */
    fun isShowIntervalPassed(
        placementName: String,
        adUnitId: String,
        showInterval: Long
    ): Boolean {
        val intervalMs = TimeUnit.SECONDS.toMillis(showInterval)
        if (intervalMs <= 0) return true
        val lastShowTime = getShowTime(placementName, adUnitId)
        return System.currentTimeMillis() - lastShowTime - intervalMs > 0
    }

    /**
     * 组合判断广告商是否可展示
     */
    fun isShowAllowed(placementName: String, bean: AdBean): Boolean {
        // 检查展示间隔
        if (!isShowIntervalPassed(placementName, bean.adUnitId, bean.showInterval)) {
            return false
        }
        // 检查广告商级配额
        if (!isWithinBeanLimit(placementName, bean)) {
            return false
        }
        return true
    }


    /**
     * 检查广告沉默时间是否已过
     */
    fun isSilenceOver(silenceTime: Long): Boolean {
        // The silence period is measured from AdSdkManager.getFirstLaunchTime, not from the last
        // request or show. With 3600 seconds, ads stay blocked until more than one hour after
        // first launch. A value of zero or less disables the check.
        val silenceMs = TimeUnit.SECONDS.toMillis(silenceTime)
        if (silenceMs <= 0) return true
        val currentTime = System.currentTimeMillis()
        val installTime = AdSdkManager.getFirstLaunchTime()
        return currentTime - installTime - silenceMs > 0
    }

    /**
     * 检查场景是否可用
     */
    fun isPlacementReady(placementName: String): Boolean {
        // 检查全局广告开关
        if (!isAdEnabled()) return false

        // 获取场景配置并检查是否有可用广告商
        val placementConfig = AdConfigManager.getPlacement(placementName) ?: return false
        // This only requires that the ad manager supports at least one network. Whether a given ad
        // uses a supported network is checked per bean in canShowBean.
        val providerSupported = AdSdkManager.getAdManager().providers.isNotEmpty()
        if (!providerSupported) return false

        // 检查是否有广告配置
        val hasAds =
            !placementConfig.primaryAds.isNullOrEmpty() || !placementConfig.fallbackAds.isNullOrEmpty()
        if (!hasAds) return false

        // 检查场景是否开启
        if (!placementConfig.enabled) return false

        // 全局沉默时间检查
        if (!isGlobalSilenceOver(placementConfig.silenceSeconds)) return false

        // 场景级请求间隔检查
        if (!isPlacementRequestIntervalPassed(
                placementName,
                placementConfig.requestIntervalSeconds
            )
        ) return false

        // 场景级展示间隔检查
        if (!isPlacementShowIntervalPassed(
                placementName,
                placementConfig.frequencyCap
            )
        ) return false

        // 检查场景级每日限额
        if (!isDailyLimitOk(placementConfig)) return false

        // Reaching this line means every placement-level check passed. Here frequencyCap is
        // treated as the number of seconds between shows, and adCount as the daily cap.
        return true
    }

    /**
     * Works on the placement key only, so every show of any unit in the placement adds to the
     * count. Example: with adCount 5 and four shows recorded today, it returns true. The fifth
     * recordShow makes it false until the day changes.
     */
    fun isDailyLimitOk(placementConfig: Placement): Boolean {
        // 如果权重为0或负数，表示无限制
        if (placementConfig.adCount <= 0) return true

        val eventName = getPlacementKey(placementConfig.placementName)
        resetDailyCountIfNeeded(eventName)
        val todayCount = getInt(eventName + dailyCountSuffix)
        return !(placementConfig.adCount <= todayCount)
    }


    /**
     * Reads the time written by recordPlacementRequestTime, and uses the same strict
     * greater-than-interval rule as the unit check.
     */
    private fun isPlacementRequestIntervalPassed(
        placementName: String,
        requestInterval: Long
    ): Boolean {
        val intervalMs = TimeUnit.SECONDS.toMillis(requestInterval)
        if (intervalMs <= 0) return true
        val lastRequestTime = getPlacementRequestTime(placementName)
        return System.currentTimeMillis() - lastRequestTime - intervalMs > 0
    }


    /**
     * The show time it reads is written by recordShow, so a show from any unit restarts the
     * placement's interval.
     */
    private fun isPlacementShowIntervalPassed(placementName: String, showInterval: Long): Boolean {
        val intervalMs = TimeUnit.SECONDS.toMillis(showInterval)
        if (intervalMs <= 0) return true
        val lastShowTime = getPlacementShowTime(placementName)
        return System.currentTimeMillis() - lastShowTime - intervalMs > 0
    }


    /**
     * 检查场景是否可用
     */
    fun canShowPlacement(placementName: String): Boolean {
        // 检查全局广告开关
        if (!isAdEnabled()) return false

        // 检查场景级别开关
        val placementConfig = AdConfigManager.getPlacement(placementName) ?: return false
        // This is lighter than isPlacementReady. It skips the network, configured-ads, silence and
        // request-interval checks, and keeps only the switches, the show interval and the daily
        // limit.
        if (!placementConfig.enabled) return false

        // 检查场景级别展示间隔
        if (!isPlacementShowIntervalPassed(
                placementName,
                placementConfig.frequencyCap
            )
        ) return false

        // 检查场景级别每日限额
        if (!isDailyLimitOk(placementConfig)) return false

        return true
    }

    /**
     * Same logic as isSilenceOver, but fed with the placement's silence period instead of a
     * bean's.
     */
    private fun isGlobalSilenceOver(silenceTime: Long): Boolean {
        val silenceMs = TimeUnit.SECONDS.toMillis(silenceTime)
        if (silenceMs <= 0) return true
        val currentTime = System.currentTimeMillis()
        val installTime = AdSdkManager.getFirstLaunchTime()
        return currentTime - installTime - silenceMs > 0
    }

    /**
     * Builds the unit-level key prefix from the placement name and the ad unit id joined by an
     * underscore.
     */
    private fun buildKey(placementName: String, adUnitId: String) = "${placementName}_$adUnitId"

    private fun getRequestTime(placementName: String, adUnitId: String): Long {
        val key = buildKey(placementName, adUnitId)
        return getLong(key + requestTimeSuffix)
    }

    private fun getShowTime(placementName: String, adUnitId: String): Long {
        val key = buildKey(placementName, adUnitId)
        return getLong(key + showTimeSuffix)
    }

    private fun getPlacementKey(placementName: String): String {
        return placementName
    }

    private fun getPlacementRequestTime(placementName: String): Long {
        val key = getPlacementKey(placementName)
        return getLong(key + requestTimeSuffix)
    }

    private fun getPlacementShowTime(placementName: String): Long {
        val key = getPlacementKey(placementName)
        return getLong(key + showTimeSuffix)
    }

    /**
     * isRequestIntervalPassed reads this value. The placement-level request time is stored
     * separately and is written only by recordPlacementRequestTime.
     */
    fun recordRequestTime(placementName: String, adUnitId: String) {
        val key = buildKey(placementName, adUnitId)
        putLong(key + requestTimeSuffix, System.currentTimeMillis())
    }

    /**
     * Used for both placement keys and unit keys. Example: the first show of a new day finds
     * yesterday's stamp, and the reset sets the stamp and count to 0. The code then writes today's
     * stamp and stores a count of 1.
     */
    private fun recordShowCount(eventName: String) {
        val now = System.currentTimeMillis()
        putLong(eventName + showTimeSuffix, now)

        // The reset must run before the count is read; otherwise a count left from an earlier day
        // would be incremented.
        resetDailyCountIfNeeded(eventName)

        val dayKey = eventName + dayStampSuffix
        val countKey = eventName + dailyCountSuffix

        val firstDay = getLong(dayKey)
        var todayCount = getInt(countKey)

        if (firstDay <= 0) {
            putLong(dayKey, now)
        }

        todayCount += 1
        putInt(countKey, todayCount)
    }

    /**
     * A single show increments both the placement counter and this unit's counter and refreshes
     * both show times. This feeds both isDailyLimitOk and isWithinBeanLimit.
     */
    fun recordShow(placementName: String, adUnitId: String) {
        recordShowCount(placementName)
        recordShowCount(buildKey(placementName, adUnitId))
    }

    fun recordPlacementRequestTime(placementName: String) {
        val key = getPlacementKey(placementName)
        putLong(key + requestTimeSuffix, System.currentTimeMillis())
    }

    /**
     * An unset stamp (zero or less) also zeroes the count, so a count survives only alongside a
     * stamp from today. Only recordShowCount writes a real stamp, so running the checks alone
     * never creates one.
     */
    private fun resetDailyCountIfNeeded(eventName: String) {
        val dayKey = eventName + dayStampSuffix
        val countKey = eventName + dailyCountSuffix
        val firstDay = getLong(dayKey)

        if (firstDay <= 0) {
            putLong(dayKey, 0)
            putInt(countKey, 0)
            return
        }

        // Because isToday compares against the current local day, a change to the device's time
        // zone or clock can move the reset earlier or later.
        if (!DateUtils.isToday(firstDay)) {
            putLong(dayKey, 0)
            putInt(countKey, 0)
        }
    }
}
