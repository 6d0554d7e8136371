/*
 * Reads each switch from ConfigStore again on every call; get simply returns this same object.
 */
package com.rentarel.features

import com.rentarel.ads3.ConfigStore

/** Feature switches: a key is on when the config store holds a true value for it. */
object FeatureFlags {

    fun get(): FeatureFlags = this

    fun isEnabled(key: String): Boolean = ConfigStore.isTrue(key)
}
