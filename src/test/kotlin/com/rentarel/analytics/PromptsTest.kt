/*
 * Checks RewardFormatter.calculateReward with an A/B value of 3 set through AppLog.putAbConfig.
 */
package com.rentarel.analytics

import com.bytedance.applog.AppLog
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.strings.StringDecoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The reward amount. Hidden strings are "" here, so every config key is "" and one A/B value (handed out by the
 * analytics service) answers them all. The prompts themselves can't show under hidden strings: RewardFormatter parses
 * its coin/cash rate from the hidden default "" (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class PromptsTest {

    @Test
    fun rewardWithoutTheUsersRateIsBaseTimesBonusPlusOne() {
        AppLog.putAbConfig(StringDecoder.decode("", ""), "3")
        // (3 + 1) * 3 = 12: the base 3 times the bonus 3 plus one, with both read from the same
        // A/B value.
        assertEquals((3 + 1) * 3, RewardFormatter.calculateReward())
    }

    @Test
    fun aRewardRangeThatIsNoArrayGivesTheFallbackReward() {
        // An object where the range array is expected must not throw; the reward falls back to the
        // formula used without the user's rate, again 12.
        RemoteConfigHolder.setConfig("""{"": {}}""") // the user's rate is known, so the range is read
        AppLog.putAbConfig(StringDecoder.decode("", ""), "3")
        assertEquals((3 + 1) * 3, RewardFormatter.calculateReward())
    }
}
