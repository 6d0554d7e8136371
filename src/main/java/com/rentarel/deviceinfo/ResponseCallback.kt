/*
 * Receives a request's outcome: possibly null data, a general exception, or a backend
 * ABCException.
 */
package com.rentarel.deviceinfo

import com.rentarel.errors.ABCException
import org.json.JSONException

interface ResponseCallback<T> {
    fun onSuccess(data: T?)
    fun onError(exception: Exception)

    @Throws(JSONException::class)
    fun onBackendError(exception: ABCException)
}
