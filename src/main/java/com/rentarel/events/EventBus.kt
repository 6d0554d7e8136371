/*
 * A sink for ad events; its placement id may be null.
 */
package com.rentarel.events

/** Receives ad events: the event, its value and the placement it belongs to. */
interface EventBus {
    fun onNext(event: String, value: String, placementRefId: String?)
}
