package com.rentarel.model

/**
 * The coin claim's reply: the coins won and their texts, the flag asking for a report, the
 * session to claim again with, and what to show next (type, mode, duration).
 */
data class ResponseData(
    val coin: Int,
    val title: String,
    val message: String,
    val reportFlag: Int,
    val sessionId: String,
    val type: String,
    val mode: Int,
    val duration: Int
)
