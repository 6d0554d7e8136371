/*
 * Keeps the parsed source list and a cache of parsed placements in one object whose public methods
 * are synchronized. Callers set the placement names first, then refreshPlacements empties the
 * cache and parses each non-empty name again. Names that fail to parse are left out, so
 * getPlacement returns null for them, as it does before any refresh.
 */
package com.rentarel.ads2

import com.rentarel.ads3.PlacementConfig as PlacementConfigStore

object AdConfigManager {
    private var placementSet: HashSet<String>? = null

    var config: AdSourceList? = null
        @Synchronized get
        private set

    private val placementCache: HashMap<String, Placement> = HashMap()

    @Synchronized
    fun setPlacementSet(placementSet: HashSet<String>) {
        this.placementSet = placementSet
    }

    private fun loadPlacement(placement: String) {
        val parsed = AdParser.parsePlacement(placement)
        if (parsed != null) {
            placementCache[placement] = parsed
        }
    }

    /**
     * Sets config to null when the stored default config is blank or cannot be parsed.
     */
    @Synchronized
    fun loadConfig() {
        config = AdParser.parseConfig(PlacementConfigStore.getDefaultConfig())
    }

    @Synchronized
    fun refreshPlacements() {
        placementCache.clear()
        placementSet?.forEach { name ->
            if (name.isNotEmpty()) {
                loadPlacement(name)
            }
        }
    }

    @Synchronized
    fun getPlacement(placement: String): Placement? {
        return placementCache[placement]
    }
}
