/*
 * Told, per placement name, whether an ad loaded or none was available.
 */
package com.rentarel.ads

 interface PlacementLoadCallback<T : com.rentarel.ads.AdAdapter> {
    fun onPlacementNoAd(placement: String)

    fun onPlacementLoaded(placement: String)
}
