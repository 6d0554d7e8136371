package com.rentarel.catalog

/**
 * Offer — one payout factory of a [Platform]: its goods and the account form it asks for.
 */
data class Offer(
    val name: String,
    val iconUrls: List<FactoryIcon>,
    val desc: String,
    val goods: List<Product>,
    val factoryId: Int,
    val routeForward: String,
    val targetOrg: String,
    val notify: String,
    val disable: Int,
    val extraLines: List<Section>
)
