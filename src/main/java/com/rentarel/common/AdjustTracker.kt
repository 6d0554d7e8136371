/*
 * Reports a named event to Adjust by wrapping the given event token in an AdjustEvent.
 */
package com.rentarel.common

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

internal object AdjustTracker {
    @JvmStatic
    fun trackEvent(eventToken: String) {
        val adjustEvent = AdjustEvent(eventToken)
        Adjust.trackEvent(adjustEvent)
    }
}
