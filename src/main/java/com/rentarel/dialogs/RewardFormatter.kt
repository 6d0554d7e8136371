/*
 * Turns coin amounts into display strings and computes a reward amount from remote settings.
 * Values come from RemoteConfigHolder's cached config and from RemoteConfig key lookups, each with
 * a default, so formatting still works before any config arrives. calculateReward scales the
 * rewarded session's revenue by a sampled factor, a bonus rate and the coins-per-USD rate, and
 * never returns less than fallbackReward.
 */
package com.rentarel.dialogs

import com.rentarel.crimson.R
import com.rentarel.config.ConfigDefaults
import com.rentarel.common.ResourceStrings
import com.rentarel.common.RemoteConfig
import com.rentarel.strings.StringDecoder
import org.json.JSONArray
import java.text.NumberFormat
import kotlin.random.Random

object RewardFormatter {

    private val TAG = StringDecoder.decode("", "")

    /**
     * Created on first use with the default locale and grouping separators switched on.
     */
    private val numberFormat: NumberFormat by lazy {
        NumberFormat.getInstance().apply { isGroupingUsed = true }
    }

    private val exchangeRate: Float
        get() {
            val default = (ConfigDefaults
                .defaultValues[StringDecoder.decode("", "")] as String)
                .toFloat()
            // The remote coin2cash value wins once a config is loaded, and coins are divided by
            // this rate to get cash.
            return RemoteConfigHolder.getConfig()?.coin2cash?.toFloat() ?: default
        }

    private val fallbackReward: Int
        get() {
            // Each remote value falls back to its default when it is not set
            val baseKey = StringDecoder.decode("", "")
            val baseDefault = StringDecoder.decode("", "")
            val base = RemoteConfig.getConfigValue(baseKey) ?: baseDefault
            val bonusKey = StringDecoder.decode("", "")
            val bonusDefault = StringDecoder.decode("", "")
            val bonus = RemoteConfig.getConfigValue(bonusKey) ?: bonusDefault
            // Example: base 100 and bonus 2 give (2 + 1) * 100 = 300.
            return (bonus.toInt() + 1) * base.toInt()
        }

    private val symbol: String
        get() = RemoteConfigHolder.getConfig()?.goods?.symbol ?: ""

    private val usdToCoin: Int?
        get() = RemoteConfigHolder.getConfig()?.usdToCoin

    private val bonusRate: Float
        get() = RemoteConfigHolder.getConfig()?.overRewardRate?.toFloat() ?: 0f

    private fun formatReward(coin: Int): String {
        val rate = exchangeRate
        val decimals = RemoteConfigHolder.getConfig()?.decimals ?: 0
        // Float division, so 1500 coins at rate 1000 give 1.5.
        val cash = coin / rate
        // The config's decimal count, or 0 without a config, is concatenated into the pattern
        // before formatting.
        return String.format(
            StringDecoder.decode("", "") + decimals + "",
            symbol,
            cash
        )
    }

    fun formatMoney(coin: Int): String = formatReward(coin)

    fun formatRewardMoney(coin: Int): String {
        val rate = exchangeRate
        val cash = coin / rate
        return String.format(StringDecoder.decode("", ""), symbol, cash)
    }

    fun formatGroupedCoins(coin: Int): String {
        return String.format(StringDecoder.decode("", ""), numberFormat.format(coin))
    }

    fun formatPair(symbol: String, rewardCash: String): String {
        return String.format(
            StringDecoder.decode("", ""),
            symbol,
            rewardCash
        )
    }

    fun formatGroupedAmount(coin: Int): String {
        return String.format(StringDecoder.decode("", ""), numberFormat.format(coin))
    }

    fun calculateReward(): Int {
        val coinsPerUsd = usdToCoin
        val raw = RemoteConfig.getConfigValue(StringDecoder.decode("", ""))
        // Falls back when the config has no coin rate or the range setting is empty.
        if (coinsPerUsd == null || ResourceStrings.isEmpty(raw)) {
            return fallbackReward
        }
        // The configured value is a [lower, upper] range for the sample
        return try {
            val arr = JSONArray(raw)
            val lower = arr.getDouble(0)
            val upper = arr.getDouble(1)
            // An inverted range uses the fallback, and equal bounds skip sampling because
            // Random.nextDouble needs lower below upper.
            if (lower > upper) return fallbackReward
            val sample = if (lower == upper) {
                lower
            } else {
                Random.nextDouble(lower, upper)
            }
            // Without a rewarded session the fallback is returned.
            val revenue = StartupManager.getRewardedSession()?.revenue ?: return fallbackReward
            val bonus = bonusRate + 1
            // Example: revenue 50, sample 1.0, bonusRate 0.2 and 10000 coins per USD give 50 * 1.0
            // * 1.2 * 10000 / 1000 = 600, which beats a fallback of 300.
            maxOf((revenue * sample * bonus * coinsPerUsd / 1000).toInt(), fallbackReward)
        } catch (e: Exception) {
            fallbackReward
        }
    }

    /**
     * Numbers 1 to 11 each have their own drawable, and any other value, including 0 or a
     * negative, gets the default icon.
     */
    fun getIconRes(number: Int): Int = when (number) {
        1 -> R.drawable.icon_1
        2 -> R.drawable.icon_2
        3 -> R.drawable.icon_3
        4 -> R.drawable.icon_4
        5 -> R.drawable.icon_5
        6 -> R.drawable.icon_6
        7 -> R.drawable.icon_7
        8 -> R.drawable.icon_8
        9 -> R.drawable.icon_9
        10 -> R.drawable.icon_10
        11 -> R.drawable.icon_11
        else -> R.drawable.icon_default
    }

    fun getUserCoins(): Int {
        val key = StringDecoder.decode("", "")
        val default = StringDecoder.decode("", "")
        val coins = RemoteConfig.getConfigValue(key) ?: default
        // Throws NumberFormatException if the stored or default value is not an integer.
        return coins.toInt()
    }

    fun formatUserCoins(): String {
        return String.format(StringDecoder.decode("", ""), numberFormat.format(getUserCoins()))
    }

    /**
     * The no-argument overload formats the configured user coin count the same way formatMoney
     * does.
     */
    fun formatReward(): String = formatReward(getUserCoins())
}
