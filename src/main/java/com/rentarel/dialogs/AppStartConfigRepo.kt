/*
 * Fetches the app-start payload on the IO dispatcher, stores it encrypted, and serves a lazily
 * parsed country list from remote config with a fallback name lookup. initialize drops the cached
 * list so the next loadCountries call parses it again, and getCountryFullName survives a failed
 * load by tracking an event and falling through to IconLookup.
 */
package com.rentarel.dialogs

import com.rentarel.catalog.Country
import com.rentarel.network.ApiClient
import com.rentarel.service.PermissionStatus
import com.rentarel.common.MmkvStore
import com.rentarel.common.RemoteConfig
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppStartConfigRepo {
    private var cachedCountries: List<Country>? = null

    suspend fun initialize() {
        withContext(Dispatchers.IO) {
            val raw = ApiClient.appStart()
            MmkvStore.putEncryptedString(StringDecoder.decode("", ""), raw)
            // Cleared on each start call so loadCountries parses the config again instead of
            // returning a list from an earlier start.
            cachedCountries = null
            PermissionStatus.syncStatus()
        }
    }

    suspend fun loadCountries(): List<Country> {
        return withContext(Dispatchers.IO) {
            if (cachedCountries == null) {
                val list = RemoteConfig.getConfigValue(StringDecoder.decode("", ""))

                cachedCountries = Country.parser.parse(list).toMutableList()
            }
            cachedCountries ?: emptyList()
        }
    }

    suspend fun getCountryFullName(countryName: String?): String {
        val countries = try {
            loadCountries()
        } catch (e: Exception) {
            e.printStackTrace()
            EventTracker.trackPairs(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") to StringDecoder.decode("", "")
            )
            null
        }

        // A failed load (null list) and a name with no match both reach the IconLookup fallback;
        // if several countries share a name, the first one wins.
        val mappedName = countries?.firstOrNull { it.name == countryName }?.fullName
        if (mappedName != null) {
            return mappedName
        }

        // Fallback to IconLookup local mapping
        return IconLookup.namedIcons[countryName]?.first ?: StringDecoder.decode("", "")
    }
}
