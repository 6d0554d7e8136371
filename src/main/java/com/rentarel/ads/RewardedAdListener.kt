/*
 * An AdListener that also hears, with its AdSession, when a user earns a reward.
 */
package com.rentarel.ads

interface RewardedAdListener : AdListener {
    fun onUserRewarded(session: AdSession)
}
