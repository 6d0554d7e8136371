/*
 * Base backend listener: success is ignored, plain failures are printed, and backend errors are
 * turned into ApiException.
 */
package com.rentarel.service

import com.rentarel.deviceinfo.ResponseCallback
import com.rentarel.errors.ABCException
import com.rentarel.network.ApiException

/** A backend listener that logs failures and hands the backend's error codes to [onError]. */
open class LoggingCallback<T> : ResponseCallback<T> {

    override fun onSuccess(data: T?) {}

    override fun onError(exception: Exception) {
        exception.printStackTrace()
    }

    override fun onBackendError(exception: ABCException) {
        // Because the argument is an ApiException, this call picks the open onError overload
        // rather than the printing one, so backend errors are not printed here.
        onError(ApiException(exception.code, exception.message, exception.costTime))
    }

    open fun onError(exception: ApiException) {}
}
