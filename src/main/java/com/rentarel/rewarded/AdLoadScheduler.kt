/*
 * Loads all ad units configured for one placement in parallel and turns their separate results
 * into one ready or failed callback on the UnitLoadCallback. setRequestConfig must run before
 * start. start resets timing and flags, then calls loadAd for each unit, which passes real
 * requests to MaxRewardLoader or AnythinkRewardLoader with this object as their AdCallback. Those
 * loaders report back through onAdLoaded, onAdReady, onAdLoadFailed and onAdLoadTimeout, which
 * count down pendingCount and may post delayed messages to the main-thread handler. State leaves
 * REQUESTING at most once per start, and pickBestAd later reads the ads cached in loadedAds.
 */
package com.rentarel.rewarded

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.rentarel.ads.AdCallback
import com.rentarel.ads.AdController
import com.rentarel.ads.UnifiedAdError
import com.rentarel.ads.UnitLoadCallback
import com.rentarel.ads2.AdBean
import com.rentarel.strings.StringDecoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * 加载调度器: 并行请求同一 placement 的多个广告单元
 *
 * - 已缓存同 network 的广告 → 直接按加载成功处理
 * - 广告单元正在加载 → 跳过, 不重复发请求
 * - 首个加载成功后, 等到 min_request_time 秒再回调就绪
 * - 首个加载失败后, 等到 fail_min_request_time 秒再回调失败
 * - 所有请求结束 → 立即回调结果
 */
internal class AdLoadScheduler(
    private val isFirstUnit: Boolean,
    private val placement: String,
    private val listener: UnitLoadCallback<AdDisplay>
) : AdCallback<AdDisplay> {

    // 加载请求配置
    private var ads: List<AdBean>? = null
    /**
     * In seconds, not milliseconds; zero or negative disables the ready delay, so after a success
     * readiness waits until every unit has finished.
     */
    private var minRequestTime: Long = 0L
    /**
     * In seconds; zero or negative disables the fail delay, so a failure is reported only once all
     * units are done.
     */
    private var failMinRequestTime: Long = 0L

    /**
     * Wall-clock millis of the last start; both delays measure elapsed time from this value.
     */
    private var lastRequestTime: Long = 0
    /**
     * Holds a STATE_* constant; notifyReady and notifyFailed change it only from REQUESTING, and
     * removeExpiredAds only turns READY into EXPIRED.
     */
    private var state = AtomicReference(STATE_IDLE)

    // 当前未结束的加载请求数
    private var pendingCount = AtomicInteger(0)

    /**
     * Bound to the main looper, so delayed ready and failed notifications run on the main thread
     * whichever thread posted them.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_FAIL_DELAY -> notifyFailed()
                MSG_MIN_DELAY -> notifyReady()
            }
        }
    }

    // 已加载成功的广告列表
    private val loadedAds = mutableListOf<AdDisplay>()
    /**
     * These flags keep the ready delay and the fail delay to at most one schedule each per start;
     * start clears both.
     */
    private val delayScheduled = AtomicBoolean(false)
    private val failDelayScheduled = AtomicBoolean(false)

    /**
     * Keyed by adUnitId; true while a request for that unit is in flight, which lets loadAd skip a
     * unit still loading from an earlier start.
     */
    private val loadingPlacements = HashMap<String, Boolean>()

    /** 设置广告 + 短优先参考信息 */
    fun setRequestConfig(
        ads: List<AdBean>?, minRequestTime: Long, failMinRequestTime: Long
    ) {
        this.ads = ads
        this.minRequestTime = minRequestTime
        this.failMinRequestTime = failMinRequestTime
    }

    // ---- 公开接口 ----

    fun start(activity: Activity) {
        lastRequestTime = System.currentTimeMillis()
        state.set(STATE_REQUESTING)
        // Both flags are reset so the new run can post its own delay messages.
        delayScheduled.compareAndSet(true, false)
        failDelayScheduled.compareAndSet(true, false)

        // 启动前清空所有延迟消息
        handler.removeCallbacksAndMessages(null)
        // State is already REQUESTING here, so dropping stale ads cannot mark the scheduler
        // EXPIRED.
        removeExpiredAds()

        val ads = this.ads
        if (ads.isNullOrEmpty()) {
            // With no units the run fails at once and no loader is contacted.
            notifyFailed()
            return
        }
        // Set before any loadAd call because loadAd can finish a unit synchronously and decrement
        // the count.
        pendingCount.set(ads.size)
        for (ad in ads) loadAd(activity, ad)
    }

    /** 从已缓存的可用广告中选出价最高的一条 */
    fun pickBestAd(): AdDisplay? {
        removeExpiredAds()
        // Any state but READY gives null, including EXPIRED after one cached ad expired, even if
        // others remain.
        if (state.get() != STATE_READY) return null
        // Highest eCPM wins; ties keep the earlier-added ad, and an empty list gives null.
        return loadedAds.maxByOrNull { it.getEcpm() }
    }

    /** 当前加载状态 */
    fun getState(): Int = state.get()

    /** 是否有可用的未展示广告 */
    fun hasReadyAd(): Boolean = pickBestAd() != null

    /** 是否正在请求中 */
    fun isRequesting(): Boolean = state.get() == STATE_REQUESTING

    // ---- 加载 + 调度 ----

    override fun onAdLoaded(bean: AdBean) {
        loadingPlacements[bean.adUnitId] = false
        pendingCount.decrementAndGet()

        // Results that arrive after the run has ended still decrement the count and clear the
        // loading flag, but they notify nothing.
        if (state.get() != STATE_REQUESTING) return
        if (pendingCount.get() <= 0) {
            // The last unit finished with a success, so pending delays are cancelled and ready is
            // reported at once.
            handler.removeCallbacksAndMessages(null)
            notifyReady()
            return
        }
        // On the first success while other units are pending, minRequestTime is waited out; later
        // successes do not reschedule.
        if (delayScheduled.compareAndSet(false, true)) {
            scheduleMinDelay()
        }
    }

    override fun onAdLoadTimeout(bean: AdBean) {
        onAdDone(bean, true)
    }

    override fun onAdLoadFailed(bean: AdBean, error: UnifiedAdError) {
        onAdDone(bean, true)
    }

    override fun onAdReady(ad: AdDisplay) {
        // 清理过期广告, 然后缓存
        removeExpiredAds()
        // Only caches the ad; counting and notification stay in onAdLoaded.
        loadedAds.add(ad)
    }

    private fun loadAd(activity: Activity, bean: AdBean) {
        // 不匹配的广告单元直接按结束处理
        if (bean.adFormat != StringDecoder.decode("", "")) {
            // A unit whose format does not match the decoded value counts as finished but not
            // failed, so it does not start the fail delay.
            onAdDone(bean, false); return
        }
        // 已缓存同 network 的广告, 直接按加载成功处理
        val duplicateAd = loadedAds.find { it.getNetworkInfo().adFormat == bean.networkName }
        if (duplicateAd != null) {
            Log.d(
                LogTag.getTag(),
                StringDecoder.decode("", "") + isFirstUnit +
                    StringDecoder.decode("", "") + bean.networkName +
                    StringDecoder.decode("", "") + placement +
                    StringDecoder.decode("", "") + bean
            )
            onAdLoaded(bean); return
        }
        // 正在加载跳过
        if (loadingPlacements[bean.adUnitId] == true) {
            Log.d(
                LogTag.getTag(),
                StringDecoder.decode("", "") + isFirstUnit +
                    StringDecoder.decode("", "") + bean.networkName +
                    StringDecoder.decode("", "") + placement +
                    StringDecoder.decode("", "") + bean
            )
            return
        }

        // Marked before dispatch so that another start cannot request the same unit twice.
        loadingPlacements[bean.adUnitId] = true
        AdController.recordRequestTime(placement, bean.adUnitId)

        // The network name picks the loader; an unknown network ends the unit as not failed.
        when (bean.networkName) {
            StringDecoder.decode("", "") -> MaxRewardLoader(this, placement, bean).load(activity)
            StringDecoder.decode("", "") -> AnythinkRewardLoader(this, placement, bean).load(activity)
            else -> onAdDone(bean, false)
        }
    }

    /**
     * 处理某个广告单元加载结束逻辑
     *
     */
    private fun onAdDone(bean: AdBean, isFail: Boolean) {
        loadingPlacements[bean.adUnitId] = false
        pendingCount.decrementAndGet()
        if (state.get() != STATE_REQUESTING) return
        if (pendingCount.get() <= 0) {
            handler.removeCallbacksAndMessages(null)
            // Once every unit is done, the outcome depends on whether any non-expired ad is
            // cached, not on how many units failed.
            if (hasLoadedAds()) notifyReady() else notifyFailed()
            return
        }
        // Only real failures or timeouts start the fail delay, and only the first of them does.
        if (isFail && failDelayScheduled.compareAndSet(false, true)) {
            scheduleFailDelay()
        }
    }

    private fun notifyReady() {
        // This guard makes ready and failed mutually exclusive: whichever comes first, a direct
        // call or a delayed message, decides the outcome.
        if (state.get() != STATE_REQUESTING) return
        state.set(STATE_READY)
        listener.onUnitLoaded(isFirstUnit, placement)
    }

    private fun notifyFailed() {
        if (state.get() != STATE_REQUESTING) return
        state.set(STATE_FAILED)
        listener.onUnitFailed(isFirstUnit, placement)
    }

    private fun hasLoadedAds(): Boolean {
        removeExpiredAds()
        return loadedAds.isNotEmpty()
    }

    /** 移除所有过期广告 */
    private fun removeExpiredAds() {
        var removed = false
        val iterator = loadedAds.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().isExpired()) {
                iterator.remove()
                removed = true
            }
        }
        // 只有真正移除广告后才降级
        if (removed && state.get() == STATE_READY) {
            state.set(STATE_EXPIRED)
        }
    }

    // 调度最小加载时间
    private fun scheduleMinDelay() {
        if (minRequestTime <= 0) return
        val min = TimeUnit.SECONDS.toMillis(minRequestTime)
        // Example: minRequestTime 3 gives 3000 ms; a first success 1200 ms after start posts
        // MSG_MIN_DELAY for 1800 ms later, while one at 3500 ms reports ready immediately.
        val elapsed = System.currentTimeMillis() - lastRequestTime
        val delay = min - elapsed
        if (delay > 0) {
            handler.sendEmptyMessageDelayed(MSG_MIN_DELAY, delay)
        } else {
            notifyReady()
        }
    }

    // 调度短优先加载时间
    private fun scheduleFailDelay() {
        if (failMinRequestTime <= 0) return
        val failMin = TimeUnit.SECONDS.toMillis(failMinRequestTime)
        val elapsed = System.currentTimeMillis() - lastRequestTime
        // Example: failMinRequestTime 2 with a first failure 500 ms after start posts
        // MSG_FAIL_DELAY for 1500 ms later; a first failure at 2500 ms fails the run at once.
        val remaining = failMin - elapsed
        if (remaining > 0) {
            handler.sendEmptyMessageDelayed(MSG_FAIL_DELAY, remaining)
        } else {
            notifyFailed()
        }
    }

    companion object {
        private const val MSG_MIN_DELAY = 1
        private const val MSG_FAIL_DELAY = 2

        // 调度状态
        private const val STATE_IDLE = 0
        /**
         * The numbering does not follow the flow order: FAILED is 2 and READY is 3, and getState
         * exposes these raw values.
         */
        private const val STATE_REQUESTING = 1
        private const val STATE_READY = 3
        private const val STATE_FAILED = 2
        private const val STATE_EXPIRED = 4
    }
}
