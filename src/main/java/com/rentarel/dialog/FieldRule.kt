/*
 * Describes one input field; onPositiveAction uses param as the JSON key and regular as
 * alternative full-match patterns.
 */
package com.rentarel.dialog

data class FieldRule(
    val type: String,
    val param: String,
    val value: String?,
    val regular: List<String>?
)
