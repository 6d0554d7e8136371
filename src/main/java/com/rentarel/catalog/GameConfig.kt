/*
 * Turns one JSON text into an immutable GameConfig made of integer and string settings, plus a
 * nested CoinInfo built from a sub-object. parse reads each top-level key with optInt or
 * optString, so a missing key becomes 0 or an empty string instead of an error, while the goods
 * sub-object must be present. Every key name and every toString separator comes from
 * StringDecoder.decode, so both reading and printing depend on what that decoder returns.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * Only goods, decimals, coin2cash, usdToCoin, overRewardRate and otherCountryCoins are readable
 * from outside; the other fields show up only in toString.
 */
data class GameConfig(
    private val appId: Int,
    private val userId: Int,
    private val coin: Int,
    private val durian: Int,
    private val score: Int,
    private val activeDays: Int,
    private val nextSlotsScore: Int,
    private val drawGuide: Int,
    private val flag: Int,
    private val regStamp: Int,
    val goods: CoinInfo,
    private val launchCountry: String,
    private val cash: String,
    val decimals: Int,
    private val unlockFruit: String,
    private val level: Int,
    private val blockAdStamp: Int,
    private val userIdShow: String,
    val coin2cash: String,
    val usdToCoin: Int,
    val overRewardRate: String,
    val otherCountryCoins: Int,
) {
    /**
     * Replaces the data-class default: each field value follows its own decoded text piece, goods
     * is printed through CoinInfo.toString, and the result ends with a closing parenthesis.
     */
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}${this.appId}${StringDecoder.decode("", "")}${this.userId}${StringDecoder.decode("", "")}${this.coin}${StringDecoder.decode("", "")}${this.durian}${StringDecoder.decode("", "")}${this.score}${StringDecoder.decode("", "")}${this.activeDays}${StringDecoder.decode("", "")}${this.nextSlotsScore}${StringDecoder.decode("", "")}${this.drawGuide}${StringDecoder.decode("", "")}${this.flag}${StringDecoder.decode("", "")}${this.regStamp}${StringDecoder.decode("", "")}${this.goods}${StringDecoder.decode("", "")}${this.launchCountry}${StringDecoder.decode("", "")}${this.cash}${StringDecoder.decode("", "")}${this.decimals}${StringDecoder.decode("", "")}${this.unlockFruit}${StringDecoder.decode("", "")}${this.level}${StringDecoder.decode("", "")}${this.blockAdStamp}${StringDecoder.decode("", "")}${this.userIdShow}${StringDecoder.decode("", "")}${this.coin2cash}${StringDecoder.decode("", "")}${this.usdToCoin}${StringDecoder.decode("", "")}${this.overRewardRate}${StringDecoder.decode("", "")}${this.otherCountryCoins})"
    }

    /**
     * Because the companion is named PARSER, callers can write either GameConfig.parse(json) or
     * GameConfig.PARSER.parse(json).
     */
    companion object PARSER {
        fun parse(json: String): GameConfig {
            // The JSONObject constructor throws JSONException on malformed text, so bad input
            // fails here before any field is read.
            val jsonObject = JSONObject(json)
            // optInt returns 0 when the key is absent or its value is not numeric. For example, a
            // JSON text without this key yields appId 0.
            val appId = jsonObject.optInt(StringDecoder.decode("", ""))
            val userId = jsonObject.optInt(StringDecoder.decode("", ""))
            val coin = jsonObject.optInt(StringDecoder.decode("", ""))
            val durian = jsonObject.optInt(StringDecoder.decode("", ""))
            val score = jsonObject.optInt(StringDecoder.decode("", ""))
            val activeDays = jsonObject.optInt(StringDecoder.decode("", ""))
            val nextSlotsScore = jsonObject.optInt(StringDecoder.decode("", ""))
            val drawGuide = jsonObject.optInt(StringDecoder.decode("", ""))
            val flag = jsonObject.optInt(StringDecoder.decode("", ""))
            val regStamp = jsonObject.optInt(StringDecoder.decode("", ""))
            // optJSONObject returns null when the key is missing or its value is not an object,
            // and the !! then throws NullPointerException, so this is the only field whose absence
            // makes parse fail.
            val goodsObject = jsonObject.optJSONObject(StringDecoder.decode("", ""))!!
            val goodsCoin = goodsObject.optInt(StringDecoder.decode("", ""))
            // optString returns an empty string for a missing key, so CoinInfo never receives null
            // strings.
            val goodsName = goodsObject.optString(StringDecoder.decode("", ""))
            val goodsCash = goodsObject.optString(StringDecoder.decode("", ""))
            val goodsSymbol = goodsObject.optString(StringDecoder.decode("", ""))
            val goods = CoinInfo(goodsCoin, goodsName, goodsCash, goodsSymbol)
            val launchCountry = jsonObject.optString(StringDecoder.decode("", ""))
            val cash = jsonObject.optString(StringDecoder.decode("", ""))
            val decimals = jsonObject.optInt(StringDecoder.decode("", ""))
            val unlockFruit = jsonObject.optString(StringDecoder.decode("", ""))
            val level = jsonObject.optInt(StringDecoder.decode("", ""))
            val blockAdStamp = jsonObject.optInt(StringDecoder.decode("", ""))
            val userIdShow = jsonObject.optString(StringDecoder.decode("", ""))
            val coin2cash = jsonObject.optString(StringDecoder.decode("", ""))
            val usdToCoin = jsonObject.optInt(StringDecoder.decode("", ""))
            // Checks has first so that a missing key falls back to a decoded default rather than
            // to the empty string that optString would return.
            val overRewardRate =
                if (jsonObject.has(StringDecoder.decode("", ""))) jsonObject.optString(StringDecoder.decode("", "")) else StringDecoder.decode("", "")
            val otherCountryCoins = jsonObject.optInt(StringDecoder.decode("", ""))
            // Arguments are positional and must follow the constructor's order exactly. Swapping
            // two Int or two String fields would still compile but would store values in the wrong
            // fields.
            return GameConfig(
                appId,
                userId,
                coin,
                durian,
                score,
                activeDays,
                nextSlotsScore,
                drawGuide,
                flag,
                regStamp,
                goods,
                launchCountry,
                cash,
                decimals,
                unlockFruit,
                level,
                blockAdStamp,
                userIdShow,
                coin2cash,
                usdToCoin,
                overRewardRate,
                otherCountryCoins,
            )
        }
    }
}
