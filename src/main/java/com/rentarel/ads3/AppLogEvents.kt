/*
 * Builds analytics events as JSON and sends them through AppLog.onEventV3. trackEvent takes the
 * caller's event name and a filler block. The other helpers send under fixed decoded names with
 * fixed decoded keys, and trackDetailedEvent also puts the caller's event name among the
 * properties.
 */
package com.rentarel.ads3

import com.bytedance.applog.AppLog
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * Fills a new JSONObject using the given block and
 * sends the result to AppLog.onEventV3 under the given event name.
 */
fun trackEvent(eventName: String, block: JSONObject.() -> Unit) {
    // apply runs the block with the new object as its receiver, so the put calls inside the block
    // fill it.
    val props = JSONObject().apply(block)
    AppLog.onEventV3(eventName, props)
}

/**
 * Tracks an event with the given properties; cost is only added
 * when present and not NaN.
 */
fun trackDetailedEvent(
    eventName: String,
    category: String,
    action: String,
    label: String,
    coin: Int,
    desc: String?,
    count: Long,
    cost: Double? = null,
    tag1: String? = null,
    tag2: String? = null,
    tag3: String? = null,
    tag4: String? = null
) {
    trackEvent(StringDecoder.decode("", "")) {
        put(StringDecoder.decode("", ""), eventName)
        put(StringDecoder.decode("", ""), category)
        put(StringDecoder.decode("", ""), action)
        put(StringDecoder.decode("", ""), label)
        put(StringDecoder.decode("", ""), coin)
        // A null desc is sent as an empty string, so that key is always present.
        put(StringDecoder.decode("", ""), desc ?: "")
        put(StringDecoder.decode("", ""), count)
        // NaN is skipped because JSONObject.put rejects it with an exception; a null cost adds
        // nothing.
        cost?.let { if (!it.isNaN()) put(StringDecoder.decode("", ""), it) }
        // A null tag makes put drop the key, so only the tags that were given appear.
        put(StringDecoder.decode("", ""), tag1)
        put(StringDecoder.decode("", ""), tag2)
        put(StringDecoder.decode("", ""), tag3)
        put(StringDecoder.decode("", ""), tag4)
    }
}

fun trackAdRequest(category: String, action: String, label: String, source: String) {
    trackEvent(StringDecoder.decode("", "")) {
        put(StringDecoder.decode("", ""), category)
        put(StringDecoder.decode("", ""), action)
        put(StringDecoder.decode("", ""), label)
        put(StringDecoder.decode("", ""), source)
    }
}

fun trackPlacementResult(placement: String, code: Int, elapsedMillis: Long) {
    trackEvent(StringDecoder.decode("", "")) {
        put(StringDecoder.decode("", ""), placement)
        put(StringDecoder.decode("", ""), code)
        put(StringDecoder.decode("", ""), elapsedMillis)
    }
}

fun trackPlacementRequest(placement: String, busy: Boolean) {
    trackEvent(StringDecoder.decode("", "")) {
        put(StringDecoder.decode("", ""), placement)
        put(StringDecoder.decode("", ""), busy)
    }
}
