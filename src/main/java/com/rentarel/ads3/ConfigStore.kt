package com.rentarel.ads3

import com.rentarel.ads.AdSdkManager
import com.rentarel.strings.StringDecoder
import java.util.regex.Pattern

/**
 * Config lookup backed by a remote map loaded from MMKV storage
 * and an override map set at runtime.
 */
object ConfigStore {

    private var overrideConfig: Map<String, Any>? = null
    private var remoteConfig: Map<String, Any?>? = null

    /**
     * Pre-compiled case-insensitive patterns for flag checks.
     */
    private val truePattern = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE)
    private val falsePattern = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE)

    /**
     * Loads the remote config string from storage and parses it.
     */
    fun loadRemoteConfig() {
        val json = com.rentarel.ads3.getString(StringDecoder.decode("", ""))
        remoteConfig = AdUtils.parseJsonToMap(json)
    }

    /**
     * Checks whether the config value for the key matches the true pattern.
     */
    fun isTrue(key: String): Boolean {
        val value = getString(key)
        if (truePattern.matcher(value).matches()) return true
        if (falsePattern.matcher(value).matches()) return false
        return false
    }

    /**
     * Retrieves a string config value, preferring remote, then override, defaulting to empty.
     */
    fun getString(key: String): String {
        val resolvedKey = resolveKey(key)
        return remoteConfig?.get(resolvedKey)?.toString()
            ?: overrideConfig?.get(resolvedKey)?.toString()
            ?: ""
    }

    // Uses the SDK extras' mapping for the key when it has a non-empty one.
    private fun resolveKey(key: String): String {
        val extras = AdSdkManager.customParameters
        val mapped = extras?.get(key)
        return if (mapped.isNullOrEmpty()) key else mapped
    }

    fun getOverrideConfig(): Map<String, Any>? = overrideConfig

    fun setOverrideConfig(config: Map<String, Any>) {
        overrideConfig = config
    }

    fun setStoredString(value: String?) {
        if (value.isNullOrEmpty()) {
            putString(StringDecoder.decode("", ""), null)
        } else {
            putString(StringDecoder.decode("", ""), value)
        }
    }
}
