/*
 * Holds the goods entry that GameConfig.parse builds from a nested JSON object; only symbol is
 * public, and toString prints all four values.
 */
package com.rentarel.catalog

import com.rentarel.strings.StringDecoder

data class CoinInfo(
    private val coin: Int, private val name: String, private val cash: String, val symbol: String
) {
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}${this.coin}${StringDecoder.decode("", "")}${this.name}${StringDecoder.decode("", "")}${this.cash}${StringDecoder.decode("", "")}${this.symbol})"
    }
}
