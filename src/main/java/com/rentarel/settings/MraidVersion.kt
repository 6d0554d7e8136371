/*
 * Holds the current MRAID version as a settable global; the getter returns it unchanged.
 */
package com.rentarel.settings

/** The MRAID script version in use; its scripts live in a folder of that name. */
object MraidVersion {
    var version: String = ""

    fun getMraidJsVersion(): String = version
}
