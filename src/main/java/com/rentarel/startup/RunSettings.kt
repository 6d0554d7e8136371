package com.rentarel.startup

/**
 * Settings a run hands to the app's start (JVM system properties, see README); where a run sets
 * none, the app's own value stands.
 */
object RunSettings {

    fun get(name: String, appValue: String): String = System.getProperty(name) ?: appValue
}
