/*
 * All three methods default to doing nothing, so an implementer overrides only the outcomes it
 * needs.
 */
package com.rentarel.analytics

import com.rentarel.model.ResponseData

/**
 * The answer to a coin claim (CherryServiceWrapper.coinReward).
 */
interface RewardCallback {
    fun onSuccess(result: ResponseData) {}
    fun onFail(message: String?) {}
    fun onMessage(message: String?) {}
}
