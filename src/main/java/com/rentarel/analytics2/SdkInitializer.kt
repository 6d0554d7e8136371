package com.rentarel.analytics2

import android.content.Context
import com.rentarel.strings.StringDecoder

object SdkInitializer {

    private val label = StringDecoder.decode("", "")

    fun start(
        context: Context,
        appId: String
    ) {
    }

}
