package com.rentarel.ads

interface AdImpressionListener : AdListener {
    fun onImpression(session: AdSession)
}
