package com.rentarel.ads2

class AdBean {
    var adUnitId: String = ""
    var networkName: String = ""
    var appKey: String = ""
    var floorPrice: Long = 0L
    var cpm: Long = 0L
    var cacheTime: Long = 0L
    var loadTimeout: Long = 0L
    var showInterval: Long = 0L
    var weight: Int = 0

    fun isValid(): Boolean {
        return adUnitId.isNotEmpty() && appKey.isNotEmpty() && networkName.isNotEmpty()
    }

    override fun toString(): String = super.toString()
}
