/*
 * A source of ads that reports whether it is ready and, optionally, details about itself.
 */
package com.rentarel.ads

import com.rentarel.adsource.AdSourceInfo

interface AdSource {
    fun getAdInfo(): AdSourceInfo?
    fun isReady(): Boolean
}
