/*
 * Stores how far the server clock runs ahead of the device clock, in milliseconds.
 */
package com.rentarel.deviceinfo

import java.util.concurrent.TimeUnit

/** 记录服务器时间偏差 */
object ServerTimeOffset {

    private var offsetMillis: Long = 0L
    val key: String = com.rentarel.strings.StringDecoder.decode("", "")

    fun setServerTimeSeconds(serverSeconds: Long) {
        // Server 1,000 s against device 999,500 ms gives +500.
        offsetMillis = TimeUnit.SECONDS.toMillis(serverSeconds) - System.currentTimeMillis()
    }
}
