/*
 * A fun interface, so a lambda can take the result string.
 */
package com.rentarel.service

/** Gets a backend call's result JSON (an error object when it failed), on the main thread. */
fun interface ResultCallback {
    fun onResult(result: String?)
}
