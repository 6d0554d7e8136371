/*
 * Callbacks that AdManager passes on to app code; the empty default bodies let an implementer
 * override only the events it needs.
 */
package com.rentarel.manager

import com.rentarel.ads.AdSession

/** App-level listener registered with [AdManager]; each call does nothing unless overridden. */
interface AdListener {
    fun onAdShown(session: AdSession, ecpm: Double) {}

    fun onAdRevenue(session: AdSession, revenue: Double) {}

    fun onSourcesChanged(sources: Collection<String>, units: Collection<String>) {}
}
