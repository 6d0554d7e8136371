/*
 * Builds a Platform from JSON text. Top-level numbers and strings are read straight off the root
 * object, while the Offer entries come from an array nested one object deeper. Every key comes
 * from StringDecoder.decode, and the lenient opt getters turn a missing or mistyped field into 0,
 * an empty string or null rather than an exception. Each factory entry is put together from its
 * own fields plus lists built by the FactoryIcon, Product and Section parsers.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * Platform — shared data class for a platform/catalog.
 *
 * Root-level fields coexist with a nested object holding the factory array.
 */
data class Platform(
    val coin: Int,
    val durian: Int,
    val activeDays: Int,
    val coin2currency: String,
    val factoryList: List<Offer>,
    val level: Int,
    val launchCountry: String
) {
    companion object Parser {
        /**
         * Malformed text or a non-object root makes the JSONObject constructor throw
         * JSONException, while the field reads below fall back to defaults.
         */
        fun parse(json: String): Platform {
            val root = JSONObject(json)

            val coin = root.optInt(StringDecoder.decode("", ""))
            val durian = root.optInt(StringDecoder.decode("", ""))
            val activeDays = root.optInt(StringDecoder.decode("", ""))
            val coin2currency = root.optString(StringDecoder.decode("", ""))

            // Factory entries sit in an array inside a nested object
            val factoriesObject = root.optJSONObject(StringDecoder.decode("", ""))
            // The safe call leaves factoriesArray null when the nested object is absent, so a
            // missing object and a missing array both end in an empty factoryList.
            val factoriesArray = factoriesObject?.optJSONArray(StringDecoder.decode("", ""))
            val factoryList = mutableListOf<Offer>()
            if (factoriesArray != null) {
                // Entries that are not JSON objects, such as numbers, strings or JSON null, match
                // no branch and are dropped silently, so factoryList can be shorter than the
                // array.
                for (i in 0 until factoriesArray.length()) {
                    val item = factoriesArray.opt(i)
                    when (item) {
                        is JSONObject -> {
                            val factoryName = item.optString(StringDecoder.decode("", ""))
                            val iconUrls = FactoryIcon.parseList(item.optJSONArray(StringDecoder.decode("", "")))
                            val desc = item.optString(StringDecoder.decode("", ""))
                            // A missing or non-array products field makes optJSONArray return
                            // null, which Product.parseList turns into an empty list.
                            val products = Product.parseList(item.optJSONArray(StringDecoder.decode("", "")))
                            val factoryId = item.optInt(StringDecoder.decode("", ""))
                            val routeForward = item.optString(StringDecoder.decode("", ""))
                            val targetOrg = item.optString(StringDecoder.decode("", ""))
                            val notify = item.optString(StringDecoder.decode("", ""))
                            val disable = item.optInt(StringDecoder.decode("", ""))
                            val extraLines = Section.parseList(item.optJSONArray(StringDecoder.decode("", "")))

                            // The arguments are positional, so their order must track the Offer
                            // constructor. Swapping two String fields such as routeForward and
                            // targetOrg would still compile but would mislabel the data.
                            factoryList.add(
                                Offer(
                                    factoryName,
                                    iconUrls,
                                    desc,
                                    products,
                                    factoryId,
                                    routeForward,
                                    targetOrg,
                                    notify,
                                    disable,
                                    extraLines
                                )
                            )
                        }
                        is Offer -> {
                            factoryList.add(item)
                        }
                    }
                }
            }

            val level = root.optInt(StringDecoder.decode("", ""))
            val launchCountry = root.optString(StringDecoder.decode("", ""))

            return Platform(
                coin,
                durian,
                activeDays,
                coin2currency,
                factoryList,
                level,
                launchCountry
            )
        }
    }
}
