/*
 * Two reward outcomes, Ready and Empty, broadcast through ResultChannel.
 */
package com.rentarel.dialogs

sealed class RewardResult {
    object Ready : RewardResult()
    object Empty : RewardResult()
}
