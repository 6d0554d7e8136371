/*
 * An EventTracker that discards every event passed to it.
 */
package com.rentarel.deviceinfo

class NoOpEventTracker : EventTracker {
    override fun track(eventName: String, params: Map<String, Any?>) = Unit
}
