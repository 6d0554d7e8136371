@file:JvmName("AdErrorMapper")

package com.rentarel.ads

import com.anythink.core.api.AdError
import com.applovin.mediation.MaxError
import com.rentarel.strings.StringDecoder

/**
 * Converts a TopOn ad error into a unified [UnifiedAdError].
 */
fun AdError?.fromAdError(): UnifiedAdError {
    return if (this == null) {
        UnifiedAdError(1230001, null)
    } else {
        val code = this.code.toIntOrNull() ?: 1230001   // fallback code
        UnifiedAdError(code, this.fullErrorInfo)
    }
}

/**
 * Converts a MAX ad error into a unified [UnifiedAdError].
 */
fun MaxError?.fromMaxError(): UnifiedAdError {
    if (this == null) {
        return UnifiedAdError(1230001, null)
    }
    val message = StringDecoder.decode("", "") + this.code +
            StringDecoder.decode("", "") + this.message +
            StringDecoder.decode("", "") + this.mediatedNetworkErrorCode +
            StringDecoder.decode("", "") + this.mediatedNetworkErrorMessage + "]"
    return UnifiedAdError(this.code, message)
}
