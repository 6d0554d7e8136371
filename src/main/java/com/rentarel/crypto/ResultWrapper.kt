/*
 * On failure, the code comes from ABCException, and any other exception type gets 0. A null
 * message becomes an empty string.
 */
package com.rentarel.crypto

import com.rentarel.errors.ABCException
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/** Turns a backend call's outcome into the JSON text its callers get. */
object ResultWrapper {

    /** The reply [data] when the call succeeded, else an error object (message, time taken, code) under the error key. */
    fun wrapResult(data: String, exception: Exception?, costTime: Long): String {
        // A null exception counts as success, so data is returned as it is, without any check that
        // it is JSON.
        if (exception == null) return data
        val code = (exception as? ABCException)?.code ?: 0
        val error = JSONObject()
        error.put(StringDecoder.decode("", ""), exception.message ?: "")
        error.put(StringDecoder.decode("", ""), costTime)
        error.put(StringDecoder.decode("", ""), code)
        return JSONObject().put(StringDecoder.decode("", ""), error).toString()
    }
}
