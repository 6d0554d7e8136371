/*
 * Exposes one shared tag string through a singleton object.
 */
package com.rentarel.interstitial

object LogTag {
    val tag: String = ""
}
