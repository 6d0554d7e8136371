/*
 * An object with one decoded label and a start entry point that takes a context and an app id.
 */
package com.rentarel.analytics2

import android.content.Context
import com.rentarel.strings.StringDecoder

object SolarTracker {

    private val label = StringDecoder.decode("", "")

    fun start(
        context: Context,
        appId: String
    ) {
    }

}
