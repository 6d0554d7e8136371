/*
 * Shared helpers for ad code: building random lowercase-letter ids, turning org.json arrays and
 * objects into Kotlin lists and maps, and translating between network names and numeric firm ids.
 * Every method is static and keeps no state between calls, so callers can use them in any order.
 * The two firm lookups cover the same sixteen ids: getNetworkType goes from a name to an id and
 * getFirmName goes from an id back to a name.
 */
package com.rentarel.ads3

import com.rentarel.strings.StringDecoder
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import java.util.Random

object AdUtils {

    @JvmStatic
    fun generateUniqueId(): String {
        // Ten letters followed by the current millis. For example, a 13-digit millis value gives a
        // 23-character id. Two calls in the same millisecond differ only in the random letters.
        return randomLetters(10) + System.currentTimeMillis()
    }

    @JvmStatic
    fun randomLetters(length: Int): String {
        val sb = StringBuilder()
        // A fresh Random is created on each call. A length of zero or less skips the loop and
        // yields an empty string.
        val random = Random()
        for (i in 0 until length) {
            // nextInt(26) gives 0..25, so the char ranges over 'a' to 'z' only.
            val letter = 'a' + random.nextInt(26)
            sb.append(letter)
        }
        return sb.toString()
    }

    @JvmStatic
    fun <T> parseJsonList(jsonArray: JSONArray?, mapper: (Any) -> T?): List<T>? {
        // Null and empty arrays both give null rather than an empty list. An array whose items are
        // all skipped or mapped to null still gives an empty list.
        if (jsonArray == null || jsonArray.length() <= 0) return null
        val result = ArrayList<T>()
        val len = jsonArray.length()
        for (i in 0 until len) {
            // Entries for which opt returns null are skipped without calling the mapper. Null
            // results from the mapper are dropped too, so the list can be shorter than the array.
            val item = jsonArray.opt(i) ?: continue
            val mapped = mapper(item)
            if (mapped != null) {
                result.add(mapped)
            }
        }
        return result
    }

    @JvmStatic
    fun parseJsonToMap(json: String?): Map<String, Any?>? {
        // Null or empty input returns null without trying to parse.
        if (json == null || json.isEmpty()) return null
        return try {
            val jsonObject = JSONObject(json)
            val map = HashMap<String, Any?>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values are stored as org.json returns them, so nested objects and arrays stay
                // JSONObject and JSONArray.
                map[key] = jsonObject.opt(key)
            }
            map
        } catch (e: Exception) {
            null
        }
    }

    // Maps a network name to its firm id by substring match; 0 when nothing matches.
    @JvmStatic
    fun getNetworkType(networkName: String): Int {
        // Lowercasing with a fixed locale and trimming make the match ignore case and surrounding
        // spaces. Each pattern is lowercased the same way.
        val name = networkName.lowercase(Locale.ENGLISH).trim()
        // Branches are tried top to bottom and the first substring hit wins. A name containing two
        // patterns gets the id of the earlier branch, so reordering the branches changes results.
        return when {
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 1
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 3
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 6
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 9
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 10
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 11
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 12
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 13
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 14
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 50
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 59
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 66
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 32
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 34
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 5
            name.contains(StringDecoder.decode("", "").lowercase(Locale.ENGLISH)) -> 101422
            else -> 0
        }
    }

    @JvmStatic
    fun getFirmName(firmId: Int?): String {
        // A null id gets its own fixed return value, checked before the when.
        if (firmId == null) return StringDecoder.decode("", "")
        return when (firmId) {
            1 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            6 -> StringDecoder.decode("", "")
            9 -> StringDecoder.decode("", "")
            10 -> StringDecoder.decode("", "")
            11 -> StringDecoder.decode("", "")
            12 -> StringDecoder.decode("", "")
            13 -> StringDecoder.decode("", "")
            14 -> StringDecoder.decode("", "")
            50 -> StringDecoder.decode("", "")
            59 -> StringDecoder.decode("", "")
            66 -> StringDecoder.decode("", "")
            32 -> StringDecoder.decode("", "")
            34 -> StringDecoder.decode("", "")
            5 -> StringDecoder.decode("", "")
            101422 -> StringDecoder.decode("", "")
            else -> firmId.toString()
        }
    }
}
