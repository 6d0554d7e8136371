/*
 * Turns a JSON array of product objects into Product values, one for each object entry, reading
 * every field by a key from StringDecoder.decode. Numeric fields use optInt and text fields use
 * optString, so absent values become 0 or an empty string. Remarks are normalised into plain
 * strings, and object entries are kept as their JSON text. Platform's parser calls parseList once
 * for each factory's product array.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Product — shared data class for a single product item.
 */
data class Product(
    val id: Int,
    val name: String,
    val enable: Int,
    val disable: Int,
    val remarks: List<String>,    // raw entries
    val coin: Int,
    val durian: Int,
    val activeDays: Int,
    val category: String,
    val countdown: Int,
    val currency: String,
    val level: Int,
    val drawDayMax: Int,
    val drawLifeMax: Int,
    val categoryNum: Int
) {
    companion object Parser {
        /**
         * Parses a JSONArray of products.
         */
        fun parseList(jsonArray: JSONArray?): List<Product> {
            // A null array, which optJSONArray returns for a missing or non-array field, yields an
            // empty list, so callers never receive null.
            if (jsonArray == null) return emptyList()
            val list = mutableListOf<Product>()
            for (i in 0 until jsonArray.length()) {
                // Entries other than JSON objects, for example numbers or JSON null, match no
                // branch and are skipped, so the result can be shorter than the input.
                val item = jsonArray.opt(i)
                when (item) {
                    is JSONObject -> {
                        val id = item.optInt(StringDecoder.decode("", ""))
                        val name = item.optString(StringDecoder.decode("", ""))
                        val enable = item.optInt(StringDecoder.decode("", ""))
                        val disable = item.optInt(StringDecoder.decode("", ""))
                        
                        // Remark entries may be JSON objects or plain strings
                        val remarksArray = item.optJSONArray(StringDecoder.decode("", ""))
                        val remarks = mutableListOf<String>()
                        // A missing remarks array leaves remarks as an empty list, not null.
                        if (remarksArray != null) {
                            for (j in 0 until remarksArray.length()) {
                                val remarkItem = remarksArray.opt(j)
                                // Object entries are stored as serialized JSON text and strings
                                // are stored as they are. Numbers, booleans and nested arrays are
                                // dropped, so ["a", {"k":1}, 5] becomes ["a", "{"k":1}"].
                                when (remarkItem) {
                                    is JSONObject -> {
                                        // Stored as JSON text
                                        remarks.add(remarkItem.toString())
                                    }
                                    is String -> {
                                        remarks.add(remarkItem)
                                    }
                                }
                            }
                        }
                        
                        val coin = item.optInt(StringDecoder.decode("", ""))
                        val durian = item.optInt(StringDecoder.decode("", ""))
                        val activeDays = item.optInt(StringDecoder.decode("", ""))
                        val category = item.optString(StringDecoder.decode("", ""))
                        // optInt truncates a decimal toward zero and converts numeric strings, so
                        // 2.9 becomes 2 and "5" becomes 5. Anything unconvertible becomes 0.
                        val countdown = item.optInt(StringDecoder.decode("", ""))
                        val currency = item.optString(StringDecoder.decode("", ""))
                        val level = item.optInt(StringDecoder.decode("", ""))
                        val drawDayMax = item.optInt(StringDecoder.decode("", ""))
                        val drawLifeMax = item.optInt(StringDecoder.decode("", ""))
                        val categoryNum = item.optInt(StringDecoder.decode("", ""))
                        
                        // Several parameters share a type, so this positional argument order must
                        // match the Product constructor exactly or values will land in the wrong
                        // fields without a compile error.
                        list.add(
                            Product(
                                id,
                                name,
                                enable,
                                disable,
                                remarks,
                                coin,
                                durian,
                                activeDays,
                                category,
                                countdown,
                                currency,
                                level,
                                drawDayMax,
                                drawLifeMax,
                                categoryNum
                            )
                        )
                    }
                    is Product -> {
                        list.add(item)
                    }
                }
            }
            return list
        }
    }
}
