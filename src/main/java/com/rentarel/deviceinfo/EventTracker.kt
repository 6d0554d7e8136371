/*
 * Records a named event with a map of nullable parameter values.
 */
package com.rentarel.deviceinfo

interface EventTracker {
    fun track(eventName: String, params: Map<String, Any?>)
}
