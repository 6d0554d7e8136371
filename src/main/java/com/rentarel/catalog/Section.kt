/*
 * Parses a JSON array of form lines into Section objects, each holding its title and its fields as
 * parsed by Field.parseList; non-object elements are skipped.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONArray

/**
 * Section — one line of an offer's account form: a title and its fields.
 */
data class Section(
    val title: String,
    val fields: List<Field>?
) {
    companion object Parser {
        fun parseList(jsonArray: JSONArray?): List<Section> {
            if (jsonArray == null) return emptyList()
            val list = mutableListOf<Section>()
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONObject(i) ?: continue
                val title = item.optString(StringDecoder.decode("", ""))
                // A line without a fields array gets an empty list, not null, because
                // Field.parseList returns emptyList for a null array.
                val fields = Field.parseList(item.optJSONArray(StringDecoder.decode("", "")))
                list.add(Section(title, fields))
            }
            return list
        }
    }
}
