/*
 * Each call returns a new random UUID string; nothing is cached.
 */
package com.rentarel.token

import java.util.UUID

/**
 * A new id for each choice dialog, sent with its click events.
 */
object TokenProvider {
    fun getToken(): String = UUID.randomUUID().toString()
}
