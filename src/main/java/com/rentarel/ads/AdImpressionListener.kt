package com.rentarel.ads

interface AdImpressionListener : AdListener {
    fun onUserRewarded(session: AdSession)
}
