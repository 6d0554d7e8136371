/*
 * report shows the rate prompt on every call, with no flag check of its own.
 */
package com.rentarel.analytics

import com.rentarel.rate.RatePrompt

/**
 * What the backend's flag (== 1) asks for after a reward: the rate prompt.
 */
object Analytics {
    fun report() = RatePrompt.show()
}
