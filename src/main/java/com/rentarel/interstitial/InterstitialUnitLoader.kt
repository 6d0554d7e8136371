/*
 * Loads interstitial ads for one placement from several configured sources at once and reports a
 * single outcome, loaded or failed, to its UnitLoadCallback. startLoad sets the state to loading
 * and asks every source. Each source reports back through the AdCallback methods, which count down
 * the pending sources. The first success can arm a delayed ready notice after the minimum request
 * time, and the first failure a delayed failure notice after the fail minimum. The last source to
 * report settles the load at once. Loaded ads are kept across loads until they expire, and bestAd
 * picks the one with the highest eCPM.
 */
package com.rentarel.interstitial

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

internal class InterstitialUnitLoader(
    private val isFirstUnit: Boolean,
    private val placementId: String,
    private val callback: UnitLoadCallback<InterstitialAd>
) : AdCallback<InterstitialAd> {
    /**
     * Set only by configure; startLoad reads the sources, so without a configure call the load
     * fails at once for lack of sources.
     */
    private var adSources: List<AdBean>? = null
    private var minRequestTime: Long = 0
    private var failMinRequestTime: Long = 0

    private var lastRequestTime: Long = 0

    /// Manager状态: 0 initial, 1 loading, 2 failed, 3 loaded, 4 loaded ads expired
    private val state =
        AtomicReference(0)
    /**
     * Sources still unreported in the current load; startLoad sets it to the source count and each
     * finished source decrements it once.
     */
    private val pendingCount = AtomicInteger(0)

    // what 1: minimum request time elapsed, what 2: minimum fail request time elapsed
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    handleReadyMessage(this@InterstitialUnitLoader)
                }

                2 -> {
                    handleTimeoutMessage(this@InterstitialUnitLoader)
                }
            }
        }
    }


    private val loadedAds: MutableList<InterstitialAd> = ArrayList()
    /**
     * Each guard lets its timer be armed once per load: showScheduled for the ready notice,
     * loadScheduled for the failure notice.
     */
    private val showScheduled = AtomicBoolean(false)
    private val loadScheduled = AtomicBoolean(false)
    /**
     * Marks, per ad unit id, whether a request is in flight, so a repeated load does not request
     * the same unit twice.
     */
    private val loadingByKey: MutableMap<String, Boolean> = HashMap()

    fun configure(networks: List<AdBean>?, minRequestTime: Long, failMinRequestTime: Long) {
        this.adSources = networks
        this.minRequestTime = minRequestTime
        this.failMinRequestTime = failMinRequestTime
    }

    // ---------------- Public API ----------------

    fun isLoading(): Boolean {
        return state.get() == 1
    }

    fun startLoad(activity: Activity) {
        lastRequestTime = System.currentTimeMillis()

        state.set(1)

        // Clears both guards and every pending message left by an earlier load, so a stale timer
        // cannot settle this one.
        showScheduled.compareAndSet(true, false)
        loadScheduled.compareAndSet(true, false)

        handler.removeCallbacksAndMessages(null)

        removeExpired()
        val sources = this.adSources
        if (sources.isNullOrEmpty()) {
            notifyFailed()
            return
        }

        // Set before any request, because loadAd can report a source done immediately, for example
        // on a format mismatch.
        pendingCount.set(sources.size)

        for (network in sources) {
            loadAd(activity, network)
        }
    }

    private fun loadAd(activity: Activity, network: AdBean) {
        // A source with a different ad format counts as finished without success and does not arm
        // the failure timer.
        if (network.adFormat != StringDecoder.decode("", "")) {
            onSourceDone(network, false)
            return
        }

        val loadedAd =
            loadedAds.firstOrNull { it.getNetworkInfo().adFormat == network.networkName }
        if (loadedAd != null) {
            Log.d(
                LogTag.tag,
                StringDecoder.decode("", "") + this.isFirstUnit + StringDecoder.decode("", "") + network.networkName +
                    StringDecoder.decode("", "") + this.placementId + StringDecoder.decode("", "") + network
            )
            onAdLoaded(network)
            return
        }

        // Returning here leaves pendingCount untouched, so this source is counted only when a
        // report for this unit id arrives.
        val isAlreadyLoading = loadingByKey[network.adUnitId]
        if (isAlreadyLoading == true) {
            Log.d(
                LogTag.tag,
                StringDecoder.decode("", "") + this.isFirstUnit + StringDecoder.decode("", "") + network.networkName +
                    StringDecoder.decode("", "") + this.placementId + StringDecoder.decode("", "") + network
            )
            return
        }
        loadingByKey[network.adUnitId] = true

        AdController.recordRequestTime(this.placementId, network.adUnitId)

        if (network.networkName == StringDecoder.decode("", "")) {
            InterstitialLoader(this, this.placementId, network).load(activity)
        } else if (network.networkName == StringDecoder.decode("", "")) {
            AppLovinLoader(this, this.placementId, network).load(activity)
        } else {
            onSourceDone(network, false)
        }
    }

    override fun onAdLoaded(network: AdBean) {
        loadingByKey[network.adUnitId] = false
        pendingCount.decrementAndGet()

        val cur = state.get()
        if (cur != 1) return

        // The last source to report settles the load as ready at once and cancels any armed timer;
        // with 3 sources, the third report brings the count to 0.
        if (pendingCount.get() <= 0) {
            handler.removeCallbacksAndMessages(null)
            notifyReady()
            return
        }

        // The first success while other sources are pending arms the ready timer, once per load.
        if (showScheduled.compareAndSet(false, true)) {
            scheduleReady()
        }
    }

    /**
     * Failures and timeouts count the source as finished and may arm the failure timer.
     */
    override fun onAdLoadFailed(network: AdBean, error: UnifiedAdError) {
        onSourceDone(network, true)
    }

    override fun onAdLoadTimeout(info: AdBean) {
        onSourceDone(info, true)
    }

    override fun onAdReady(ad: InterstitialAd) {
        removeExpired()
        loadedAds.add(ad)
    }


    private fun onSourceDone(network: AdBean, allowTimeoutSchedule: Boolean) {
        loadingByKey[network.adUnitId] = false
        pendingCount.decrementAndGet()

        val cur = state.get()
        if (cur != 1) return

        // Once every source has reported, any kept ad, even one from an earlier load, makes the
        // result ready; with none kept, the load fails.
        if (pendingCount.get() <= 0) {
            handler.removeCallbacksAndMessages(null)
            if (hasLoadedAds()) notifyReady() else notifyFailed()
            return
        }

        if (allowTimeoutSchedule && loadScheduled.compareAndSet(false, true)) {
            scheduleTimeout()
        }
    }

    private fun hasLoadedAds(): Boolean {
        removeExpired()
        return loadedAds.size > 0
    }

    private fun removeExpired() {
        var changed = false
        val iterator = loadedAds.iterator()
        while (iterator.hasNext()) {
            val ad = iterator.next()
            if (ad.isExpired()) {
                iterator.remove()
                changed = true
            }
        }

        // Losing an ad while loaded moves state 3 to 4, after which bestAd returns null until a
        // new load reaches 3 again.
        if (changed) {
            val cur = state.get()
            if (cur == 3) {
                state.set(4)
            }
        }
    }

    fun getState(): Int {
        return state.get()
    }

    /**
     * Null unless the state is 3. Only a strictly higher eCPM replaces the current best, so ties
     * keep the earlier ad. For eCPMs 1.2, 3.0 and 3.0, the second ad wins.
     */
    val bestAd: InterstitialAd?
        get() {
            removeExpired()

            val cur = state.get()
            if (cur != 3) {
                return null
            }

            val iterator = loadedAds.iterator()
            if (!iterator.hasNext()) return null

            var best = iterator.next()
            var bestCpm = best.getEcpm()

            while (iterator.hasNext()) {
                val candidate = iterator.next()
                val cpm = candidate.getEcpm()
                if (bestCpm < cpm) {
                    best = candidate
                    bestCpm = cpm
                }
            }

            return best
        }

    fun hasBestAd(): Boolean {
        return this.bestAd != null
    }

    private fun scheduleTimeout() {
        val minFail = this.failMinRequestTime
        if (minFail <= 0) return

        // The delay is the minimum minus the time already spent: with 5 s and 2000 ms elapsed, the
        // message fires after 3000 ms. If the minimum has already passed, the load fails right
        // away.
        val targetMs = TimeUnit.SECONDS.toMillis(minFail)
        val elapsedMs = System.currentTimeMillis() - lastRequestTime
        val delayMs = targetMs - elapsedMs

        if (delayMs > 0) {
            handler.sendEmptyMessageDelayed(2, delayMs)
        } else {
            notifyFailed()
        }
    }

    private fun scheduleReady() {
        val minShow = minRequestTime
        if (minShow <= 0) return

        val targetMs = TimeUnit.SECONDS.toMillis(minShow)
        val elapsedMs = System.currentTimeMillis() - lastRequestTime
        val delayMs = targetMs - elapsedMs

        // With minRequestTime 3 and a first success at 4500 ms, the delay is 3000 - 4500 = -1500,
        // so the load is reported ready at once.
        if (delayMs > 0) {
            handler.sendEmptyMessageDelayed(1, delayMs)
        } else {
            notifyReady()
        }
    }

    private fun notifyFailed() {
        val cur = state.get()
        // Only a loading state can settle, so failure is reported at most once per load and never
        // after a ready result.
        if (cur != 1) return
        state.set(2)

        callback.onUnitFailed(isFirstUnit, placementId)
    }

    private fun notifyReady() {
        val cur = state.get()
        if (cur != 1) return
        state.set(3)

        callback.onUnitLoaded(isFirstUnit, placementId)
    }

    private fun handleReadyMessage(manager: InterstitialUnitLoader) {
        manager.notifyReady()
    }

    private fun handleTimeoutMessage(manager: InterstitialUnitLoader) {
        manager.notifyFailed()
    }
}
