/*
 * Holds one condition row's icon, text, enabled state and icon padding.
 */
package com.rentarel.dialog

data class ConditionItem(
    val imgId: Int,
    val conditionText: String,
    val enable: Boolean,
    val imgPadding: Int = 0
)
