/*
 * Parses the reply text into a JSONObject and fills ResponseData's eight constructor slots in
 * order. Text that is not a JSON object throws, and missing keys give 0 or an empty string, so {}
 * yields 0, "", "", 0, "", "", 0, 0.
 */
package com.rentarel.analytics

import com.rentarel.model.ResponseData
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * Reads the coin claim's reply.
 */
object ResultParser {
    fun parse(json: String): ResponseData {
        val jsonObject = JSONObject(json)
        return ResponseData(
            jsonObject.optInt(StringDecoder.decode("", "")),
            jsonObject.optString(StringDecoder.decode("", "")),
            jsonObject.optString(StringDecoder.decode("", "")),
            jsonObject.optInt(StringDecoder.decode("", "")),
            jsonObject.optString(StringDecoder.decode("", "")),
            jsonObject.optString(StringDecoder.decode("", "")),
            jsonObject.optInt(StringDecoder.decode("", "")),
            jsonObject.optInt(StringDecoder.decode("", ""))
        )
    }
}
