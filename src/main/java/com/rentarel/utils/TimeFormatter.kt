/*
 * Formats epoch milliseconds with a decoded pattern in the default locale and time zone; a new
 * SimpleDateFormat is built per call, so none is shared between threads.
 */
package com.rentarel.utils

import com.rentarel.strings.StringDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {

    /** Formats a time in milliseconds as a date and time. */
    fun formatTime(millis: Long): String {
        return SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault()).format(Date(millis))
    }
}
