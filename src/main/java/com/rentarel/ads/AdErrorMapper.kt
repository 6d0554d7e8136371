@file:JvmName("AdErrorMapper")

package com.rentarel.ads

import com.anythink.core.api.AdError
import com.applovin.mediation.MaxError
import com.rentarel.strings.StringDecoder

/**
 * Converts a TopOn ad error into a unified [AdError2].
 */
fun AdError?.fromAdError(): AdError2 {
    return if (this == null) {
        AdError2(1230001, null)
    } else {
        val code = this.code.toIntOrNull() ?: 1230001   // fallback code
        AdError2(code, this.fullErrorInfo)
    }
}

/**
 * Converts a MAX ad error into a unified [AdError2].
 */
fun MaxError?.fromMaxError(): AdError2 {
    if (this == null) {
        return AdError2(1230001, null)
    }
    val message = StringDecoder.decode("", "") + this.code +
            StringDecoder.decode("", "") + this.message +
            StringDecoder.decode("", "") + this.mediatedNetworkErrorCode +
            StringDecoder.decode("", "") + this.mediatedNetworkErrorMessage + "]"
    return AdError2(this.code, message)
}
