/*
 * Checks the coin balance against a product's price: 500 coins against a price of 500 passes, 499
 * fails.
 */
package com.rentarel.withdraw

import com.rentarel.catalog.Product

object WithdrawRules {

    /** A goods item can be withdrawn once the user has the coins it costs. */
    fun canWithdraw(product: Product, coin: Int): Boolean = coin >= product.coin
}
