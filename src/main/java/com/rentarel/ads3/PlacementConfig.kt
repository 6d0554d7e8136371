/*
 * Reads ad placement settings from ConfigStore: a per-placement string stored under the placement
 * name itself, plus a default string and an enabled flag stored under fixed keys.
 */
package com.rentarel.ads3

import com.rentarel.strings.StringDecoder

object PlacementConfig {

    @JvmStatic
    fun getPlacementConfig(placement: String): String? {
        return ConfigStore.getString(placement)
    }

    @JvmStatic
    fun getDefaultConfig(): String? {
        return ConfigStore.getString(StringDecoder.decode("", ""))
    }

    @JvmStatic
    fun isEnabled(): Boolean {
        return ConfigStore.isTrue(StringDecoder.decode("", ""))
    }
}
