package com.rentarel.ads

import com.rentarel.rewarded.AdDisplay

interface AdShowListener {
    fun onShowStart()
    fun onShowResult(result: AdDisplay)
}
