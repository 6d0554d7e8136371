/*
 * A fun interface, so a Kotlin lambda can serve as the callback.
 */
package com.rentarel.service

/** Gets the account codes (114, 115, 117) the backend answers with, and their message. */
fun interface ErrorCodeCallback {
    fun onErrorCode(code: Int, message: String?)
}
