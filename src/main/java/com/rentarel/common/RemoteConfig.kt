/*
 * Resolves a string setting for a key from the AppLog A/B config, the decrypted remote JSON kept
 * in MmkvStore, or ConfigDefaults. Every call reads and parses the stored JSON twice, once to
 * decide whether the A/B source is consulted and once to look up the key. Nothing is cached
 * between calls.
 */
package com.rentarel.common

import com.bytedance.applog.AppLog
import com.rentarel.config.ConfigDefaults
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * 远程配置管理器
 *
 * 优先级：AB实验 > 远程JSON > 本地默认值
 */
internal object RemoteConfig {
    
    
    // 远程配置名称
    @JvmField
    val remoteConfigName: String = StringDecoder.decode("", "")
    private val abConfigKey: String = StringDecoder.decode("", "")
    
    /**
     * 获取配置值
     * 优先级：AB实验 > 远程JSON > 本地默认值
     */
    fun getConfigValue(key: String): String {
        // 先检查是否在AB实验中
        var useABTest = true
        // The A/B lookup is turned off only when the stored JSON parses and its nested config
        // holds the expected value under abConfigKey. With no stored JSON, the flag stays true.
        try {
            val remoteConfigJson =
                MmkvStore.getDecryptedString(StringDecoder.decode("", ""))
            if (remoteConfigJson.isNotEmpty()) {
                // 解析查询参数，判断是否在AB实验中
                val jsonObject = JSONObject(remoteConfigJson)
                // The nested config is converted to a string and parsed again, so it can be stored
                // either as a JSON object or as a JSON-encoded string.
                val remoteConfig = jsonObject.opt(StringDecoder.decode("", ""))?.toString()
                val queryJsonObject: JSONObject = JSONObject(remoteConfig)
                val queryJson: String =
                    queryJsonObject.optString(this.abConfigKey, StringDecoder.decode("", ""))
                // 值为空或与预期值不同时，说明在AB实验中
                useABTest = queryJson.isNullOrEmpty() || queryJson != StringDecoder.decode("", "")
            }
        } catch (e: Exception) {
            // 如果检查失败，默认使用AB实验值
            useABTest = true
        }

        // 优先级1：如果使用AB实验，先尝试从AB实验获取配置
        if (useABTest) {
            // An empty A/B value counts as missing and falls through to the remote JSON.
            val abValue: String? = AppLog.getAbConfig(key, "")
            if (!abValue.isNullOrEmpty()) {
                return abValue
            }
        }

        // 优先级2：从远程配置JSON获取（如果不在AB实验中，或者AB实验中没有）
        try {
            val remoteConfigJson = MmkvStore.getDecryptedString(StringDecoder.decode("", ""))
            if (remoteConfigJson.isNotEmpty()) {
                val jsonObject = JSONObject(remoteConfigJson)
                val remoteConfig = jsonObject.opt(StringDecoder.decode("", ""))?.toString()
                val configObject: JSONObject = JSONObject(
                    remoteConfig
                )
                // getString throws when the key is absent, and the catch below turns that into a
                // fall-through to ConfigDefaults. An empty stored value falls through the same
                // way.
                val configValue: String = configObject.getString(key)
                if (!configValue.isNullOrEmpty()) return configValue
            }
        } catch (e: Exception) {
            // 配置解析失败，使用本地默认配置
        }

        // A key with no default returns an empty string, never null.
        return ConfigDefaults.defaultValues[key]?.toString() ?: ""
    }
}
