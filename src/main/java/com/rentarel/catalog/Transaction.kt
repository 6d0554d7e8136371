/*
 * Reads a JSON object whose array field holds transaction records and maps each object entry to a
 * Transaction, looking up keys from StringDecoder.decode.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * Transaction — shared data class for a single record.
 */
data class Transaction(
    val timeStamp: Long,
    val amount: String,
    val status: String,
    val statusInt: Int,
    val remark: String
) {
    companion object Parser {
        fun parseList(json: String): List<Transaction> {
            val root = JSONObject(json)
            // A missing or non-array field returns an empty list early, but malformed text still
            // throws from the JSONObject constructor.
            val dataArray = root.optJSONArray(StringDecoder.decode("", "")) ?: return emptyList()
            val list = mutableListOf<Transaction>()
            for (i in 0 until dataArray.length()) {
                // Non-object entries match no branch and are skipped.
                val item = dataArray.opt(i)
                when (item) {
                    is JSONObject -> {
                        // optLong keeps the full 64-bit range, so a value such as 1700000000000
                        // survives where an Int read would overflow past 2147483647. A missing
                        // value becomes 0.
                        val timeStamp = item.optLong(StringDecoder.decode("", ""))
                        val amount = item.optString(StringDecoder.decode("", ""))
                        val status = item.optString(StringDecoder.decode("", ""))
                        val statusInt = item.optInt(StringDecoder.decode("", ""))
                        val remark = item.optString(StringDecoder.decode("", ""))
                        
                        list.add(Transaction(timeStamp, amount, status, statusInt, remark))
                    }
                    is Transaction -> {
                        list.add(item)
                    }
                }
            }
            return list
        }
    }
}
