/*
 * Lets JVM system properties override app values at run time; url appends path to the server
 * property, so base B and path /api give B/api, and it ignores path when the property is unset.
 */
package com.rentarel.startup

/**
 * Settings a run hands to the app's start (JVM system properties, see README); where a run sets
 * none, the app's own value stands.
 */
object RunSettings {

    const val SERVER_URL = "crimson.server.url"

    /**
     * getProperty is null only when the property is unset, and only then does appValue apply.
     */
    fun get(name: String, appValue: String): String = System.getProperty(name) ?: appValue

    /** [path] on the server that the run names in `crimson.server.url`, else the app's own address. */
    fun url(path: String, appValue: String): String = System.getProperty(SERVER_URL)?.plus(path) ?: appValue
}
