/*
 * Formats the default time zone's raw offset as a sign, two-digit hours, a colon and two-digit
 * minutes, after a decoded prefix, and caches the result for later calls.
 */
package com.rentarel.deviceinfo

import java.util.TimeZone

/**
 * 格式化时区偏移量字符串
 */
object TimeZoneOffset {

    private var cachedOffset: String = ""

    /**
     * Left-pads with zeros to totalLen, so 5 with length 2 gives 05; values already that long are
     * appended unchanged.
     */
    private fun appendPadded(sb: StringBuilder, totalLen: Int, value: Int) {
        val str = value.toString()
        val padLen = totalLen - str.length
        var idx = 0
        while (idx < padLen) {
            sb.append('0')
            idx++
        }
        sb.append(str)
    }

    private fun formatOffset(includeGmt: Boolean, includeMinuteSeparator: Boolean, offsetMillis: Int): String {
        // Leftover seconds are truncated; -19,800,000 ms gives -330 minutes, sign '-', then 05 and
        // 30.
        var minutes = offsetMillis / 60000
        var sign = '+'
        if (minutes < 0) {
            sign = '-'
            minutes = -minutes
        }
        val sb = StringBuilder(9)
        if (includeGmt) {
            sb.append(com.rentarel.strings.StringDecoder.decode("", ""))
        }
        sb.append(sign)
        appendPadded(sb, 2, minutes / 60)
        if (includeMinuteSeparator) sb.append(':')
        appendPadded(sb, 2, minutes % 60)
        return sb.toString()
    }

    fun getOffsetString(): String {
        // Filled on the first call and never refreshed, so a later default zone change is not
        // reflected; rawOffset also leaves out daylight saving.
        if (cachedOffset.isNotEmpty()) return cachedOffset
        val tz = TimeZone.getDefault()
        cachedOffset = formatOffset(true, true, tz.rawOffset)
        return cachedOffset
    }
}
