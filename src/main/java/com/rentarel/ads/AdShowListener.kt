/*
 * Receives the outcome of a show request: either no ad is available or an AdDisplay result.
 */
package com.rentarel.ads

import com.rentarel.rewarded.AdDisplay

interface AdShowListener {
    fun onNoAd()
    fun onShowResult(result: AdDisplay)
}
