/*
 * Base for ad sources: reports no AdSourceInfo by default and leaves isReady to subclasses.
 */
package com.rentarel.ads

import com.rentarel.adsource.AdSourceInfo

abstract class BaseAdSource : AdSource {
    override fun getAdInfo(): AdSourceInfo? {
        return null
    }

}
