/*
 * Builds an Action from a JSON object by reading four string values under decoded keys; a null
 * object gives null instead.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * Action — the four choices a form [Field] offers.
 */
data class Action(
    val key: String,
    val value: String,
    val hint: String,
    val link: String
) {
    companion object Parser {
        fun parse(item: JSONObject?): Action? {
            if (item == null) return null
            // optString returns an empty string rather than null for a missing key, so every field
            // of a parsed Action is non-null.
            return Action(
                item.optString(StringDecoder.decode("", "")),
                item.optString(StringDecoder.decode("", "")),
                item.optString(StringDecoder.decode("", "")),
                item.optString(StringDecoder.decode("", ""))
            )
        }
    }
}
