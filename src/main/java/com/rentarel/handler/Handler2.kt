/*
 * Contract for an object that is handled asynchronously from a coroutine and later released. Both
 * methods take untyped arguments.
 */
package com.rentarel.handler

internal interface Handler2 {
    fun release(useDuration: Any?)
    suspend fun handle(owner: Any?)
}
