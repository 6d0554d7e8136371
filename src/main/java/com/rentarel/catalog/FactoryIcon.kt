/*
 * Parses a JSON array of icon addresses into FactoryIcon objects, one for each element in array
 * order; a null array gives an empty list.
 */
package com.rentarel.catalog

import org.json.JSONArray

/**
 * FactoryIcon — an icon address of an [Offer].
 */
data class FactoryIcon(val url: String) {
    companion object Parser {
        fun parseList(jsonArray: JSONArray?): List<FactoryIcon> {
            if (jsonArray == null) return emptyList()
            val list = mutableListOf<FactoryIcon>()
            for (i in 0 until jsonArray.length()) {
                list.add(FactoryIcon(jsonArray.optString(i)))
            }
            return list
        }
    }
}
