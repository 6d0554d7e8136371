/*
 * Holds mediation state in memory: ad sources and requested unit ids in insertion-ordered sets,
 * plus two listener sets. Shown-ad and revenue events go to listeners added by addListener.
 * refresh sends the current sources and units to the state listeners, which cannot be removed.
 * Callers change the sources directly through getActiveSources.
 */
package com.rentarel.manager

import com.rentarel.ads.AdSession
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the ad networks set up for mediation, the ad units the app asks for, the keywords added to the networks'
 * targeting and the app-level listeners, which it tells of each shown ad, each paid impression and each change of
 * the networks set up.
 */
class AdManager {
    private val activeSources = LinkedHashSet<String>()
    private val units = LinkedHashSet<String>()
    /**
     * Copy-on-write sets let a callback add or remove listeners without breaking the forEach in
     * progress, and adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<AdListener>()
    private val stateListeners = CopyOnWriteArraySet<AdListener>()
    private var extraKeywords: Collection<String>? = null

    /**
     * This is the same live set that getActiveSources returns, not a copy, only typed read-only.
     */
    val providers: Collection<String> get() = activeSources

    fun getActiveSources(): MutableCollection<String> = activeSources

    fun addListener(listener: AdListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AdListener) {
        listeners.remove(listener)
    }

    fun addStateListener(listener: AdListener) {
        stateListeners.add(listener)
    }

    fun loadUnit(unitId: String) {
        // A unit id asked for twice is kept once.
        units.add(unitId)
    }

    fun refresh() {
        stateListeners.forEach { it.onSourcesChanged(activeSources, units) }
    }

    fun getExtraKeywords(): Collection<String>? = extraKeywords

    fun setExtraKeywords(keywords: Collection<String>?) {
        extraKeywords = keywords
    }

    fun onShown(session: AdSession, ecpm: Double) {
        listeners.forEach { it.onAdShown(session, ecpm) }
    }

    fun onRevenue(session: AdSession, revenue: Double) {
        listeners.forEach { it.onAdRevenue(session, revenue) }
    }
}
