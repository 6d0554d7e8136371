package com.rentarel.ads

 interface StringCallback<T : com.rentarel.ads.AdAdapter> {
    fun onPlacementNoAd(placement: String)

    fun onPlacementLoaded(placement: String)
}
