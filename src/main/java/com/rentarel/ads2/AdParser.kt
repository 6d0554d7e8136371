/*
 * Turns JSON text into the ad model objects. parseConfig reads the source list it is given.
 * parsePlacement fetches one placement's JSON by name from the config store and builds a Placement
 * whose four ad lists are each filled through parseAdBean. Keys are produced by StringDecoder at
 * each read, and a missing key takes the opt* default instead of throwing. Both public parsers
 * return null on blank input or on any exception during parsing.
 */
package com.rentarel.ads2

import com.rentarel.ads3.AdUtils
import com.rentarel.ads3.PlacementConfig as PlacementConfigStore
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

object AdParser {
    fun parseAdBean(json: JSONObject): AdBean {
        return buildAdBean(json)
    }

    /**
     * No validation happens here: a missing string key gives an empty string and a missing number
     * gives 0, so callers can check the result with AdBean.isValid.
     */
    private fun buildAdBean(adBeanJsonObject: JSONObject): AdBean {
        return AdBean().apply {
            adUnitId = adBeanJsonObject.optString(StringDecoder.decode("", ""))
            networkName = adBeanJsonObject.optString(StringDecoder.decode("", ""), "")
            adFormat = adBeanJsonObject.optString(StringDecoder.decode("", ""))
            floorPrice = adBeanJsonObject.optLong(StringDecoder.decode("", ""))
            loadTimeoutSeconds = adBeanJsonObject.optLong(StringDecoder.decode("", ""), 0L)
            requestIntervalSeconds = adBeanJsonObject.optLong(StringDecoder.decode("", ""), 0L)
            silenceSeconds = adBeanJsonObject.optLong(StringDecoder.decode("", ""), 0L)
            showInterval = adBeanJsonObject.optLong(StringDecoder.decode("", ""), 0L)
            dailyLimit = adBeanJsonObject.optInt(StringDecoder.decode("", ""), 0)
        }
    }

    fun parseConfig(content: String?): AdSourceList? {
        // Null, empty and whitespace-only input all return null before any JSON parsing is
        // attempted.
        if (content.isNullOrEmpty() || content.isBlank()) return null
        return try {
            val root = JSONObject(content)
            AdSourceList().apply {
                // When this key is missing, enabled becomes false, whereas each source entry's own
                // flag below defaults to true.
                enabled = root.optBoolean(StringDecoder.decode("", ""))
                items = AdUtils.parseJsonList(
                    root.optJSONArray(StringDecoder.decode("", ""))
                ) { source ->
                    val json = source as JSONObject
                    PlacementConfig().apply {
                        networkName = json.optString(StringDecoder.decode("", ""))
                        appId = json.optString(StringDecoder.decode("", ""))
                        appKey = json.optString(StringDecoder.decode("", ""))
                        enabled = json.optBoolean(StringDecoder.decode("", ""), true)
                        networks = AdUtils.parseJsonList(
                            json.optJSONArray(StringDecoder.decode("", ""))
                        ) { it.toString() }
                        campaigns = AdUtils.parseJsonList(
                            json.optJSONArray(StringDecoder.decode("", ""))
                        ) { it.toString() }
                        // Extras are read as a string value and handed to AdUtils.parseJsonToMap,
                        // not read as a nested JSON object.
                        extras = AdUtils.parseJsonToMap(json.optString(StringDecoder.decode("", "")))
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    fun parsePlacement(placement: String): Placement? {
        val config = PlacementConfigStore.getPlacementConfig(placement)
        // An unknown placement name or a blank stored value returns null, so the manager leaves
        // that name out of its cache.
        if (config.isNullOrEmpty() || config.isBlank()) return null
        return try {
            val root = JSONObject(config)
            Placement().apply {
                enabled = root.optBoolean(StringDecoder.decode("", ""), true)
                silenceSeconds = root.optLong(StringDecoder.decode("", ""))
                requestIntervalSeconds = root.optLong(StringDecoder.decode("", ""), 0L)
                frequencyCap = root.optLong(StringDecoder.decode("", ""), 0L)
                adCount = root.optInt(StringDecoder.decode("", ""), 0)
                waitSeconds = root.optLong(StringDecoder.decode("", ""), 0L)
                minRequestSeconds = root.optLong(StringDecoder.decode("", ""), 0L)
                failMinRequestSeconds = root.optLong(StringDecoder.decode("", ""), 0L)
                // The lookup name is stored so that filterAds can ask AdController whether each ad
                // may be shown for this placement.
                placementName = placement
                // A non-object element in any of the four arrays throws, and the whole placement
                // becomes null rather than partly filled.
                primaryAds = AdUtils.parseJsonList(root.optJSONArray(StringDecoder.decode("", ""))) { parseAdBean(it as JSONObject) }
                fallbackAds = AdUtils.parseJsonList(root.optJSONArray(StringDecoder.decode("", ""))) { parseAdBean(it as JSONObject) }
                secondaryAds = AdUtils.parseJsonList(root.optJSONArray(StringDecoder.decode("", ""))) { parseAdBean(it as JSONObject) }
                bidAds = AdUtils.parseJsonList(root.optJSONArray(StringDecoder.decode("", ""))) { parseAdBean(it as JSONObject) }
            }
        } catch (e: Exception) {
            null
        }
    }
}
