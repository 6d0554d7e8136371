/*
 * Parses a withdrawal reply from JSON text into a ParsedPayload. RevokeInfo is built only when its
 * nested object is present, so otherwise it stays null. Missing numbers read as 0 and missing text
 * reads as an empty string.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * ParsedPayload — the backend's answer to a withdrawal: the account paid, the coins drawn, and coins revoked if any.
 */
data class ParsedPayload(
    val revokeInfo: RevokeInfo?,
    val account: String,
    val withdrawCoin: Int,
    val alias: Int
) {
    data class RevokeInfo(val coin: Int)

    companion object Parser {
        fun parse(json: String): ParsedPayload {
            // Throws JSONException when the text is not a JSON object; the caller must handle it.
            val root = JSONObject(json)
            val revokeInfo = root.optJSONObject(StringDecoder.decode("", ""))?.let {
                RevokeInfo(it.optInt(StringDecoder.decode("", "")))
            }
            val account = root.optString(StringDecoder.decode("", ""))
            val withdrawCoin = root.optInt(StringDecoder.decode("", ""))
            val alias = root.optInt(StringDecoder.decode("", ""))
            return ParsedPayload(revokeInfo, account, withdrawCoin, alias)
        }
    }
}
