/*
 * Parses a JSON array of form inputs into Field objects, skipping elements that are not objects.
 * Each object gives a select Action from a nested object. It also gives type, label, remembered
 * value and hint strings, plus check patterns from a nested array.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONArray

/**
 * Field — one input of a form [Section]: its type, label, remembered value, check patterns and hint;
 * [select] offers choices instead of typing.
 */
data class Field(
    val select: Action?,
    val type: String,
    val label: String,
    val remember: String?,
    val regular: List<String>?,
    val editHint: String
) {
    companion object Parser {
        fun parseList(jsonArray: JSONArray?): List<Field> {
            if (jsonArray == null) return emptyList()
            val list = mutableListOf<Field>()
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i) ?: continue
                val select = Action.parse(item.optJSONObject(StringDecoder.decode("", "")))
                val type = item.optString(StringDecoder.decode("", ""))
                val label = item.optString(StringDecoder.decode("", ""))
                // remember is declared nullable, but optString returns an empty string for a
                // missing key, so this code never stores null in it.
                val remember = item.optString(StringDecoder.decode("", ""))
                val regularArray = item.optJSONArray(StringDecoder.decode("", ""))
                // A missing patterns array leaves regular null, while an empty array gives an
                // empty list; callers can tell the two apart.
                val regular = regularArray?.let { array -> (0 until array.length()).map { array.optString(it) } }
                val editHint = item.optString(StringDecoder.decode("", ""))
                list.add(Field(select, type, label, remember, regular, editHint))
            }
            return list
        }
    }
}
