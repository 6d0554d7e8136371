package com.rentarel.analytics

/**
 * The report the backend asks for with its flag (== 1), e.g. after a coin reward.
 */
object Analytics {
    fun report() {
        EventTracker.trackMinimal()
        com.rentarel.tracker.EventTracker.flush()
    }
}
