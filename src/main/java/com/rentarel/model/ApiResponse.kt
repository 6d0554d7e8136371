/*
 * Backend reply envelope with a Gson JsonObject payload; every parameter has a default, so Kotlin
 * adds a no-arg constructor and fields missing from a reply keep their defaults.
 */
package com.rentarel.model

import com.google.gson.JsonObject

/** The backend's reply envelope. */
data class ApiResponse(
    val code: Int = 0,
    val msg: String? = null,
    var data: JsonObject? = null,
    val serverTime: Long = 0L,
    val flag: Int? = null,
    val eventList: EventList? = null
) {
    /** Events the backend asks the app to report. */
    data class EventList(val events: List<Event> = emptyList())

    data class Event(val name: String = "", val params: Map<String, Any>? = null)
}
