/*
 * Wraps the default MMKV instance with typed reads that fall back to zero, false or an empty
 * string. It also offers a generic put that picks the encoding from the value's runtime type, and
 * an encrypted string pair built on AesCrypto. Strings written with putEncryptedString must be
 * read with getDecryptedString, because getString returns the stored ciphertext unchanged.
 */
package com.rentarel.common

import com.tencent.mmkv.MMKV
import com.rentarel.deviceinfo.AesCrypto

internal object MmkvStore {
    private var store: MMKV = MMKV.defaultMMKV()

    @JvmStatic
    fun contains(key: String?): Boolean = store.containsKey(key)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return store.decodeBool(key, default)
    }

    @JvmStatic
    fun getInt(key: String): Int {
        return store.decodeInt(key, 0)
    }

    @JvmStatic
    fun getLong(key: String): Long {
        return store.decodeLong(key, 0)
    }

    @JvmStatic
    fun getString(key: String): String? {
        return store.decodeString(key, "")
    }

    /**
     * Reads a string stored via [putEncryptedString] and decrypts it.
     * Returns an empty string if the value is missing or decryption fails.
     */
    @JvmStatic
    fun getDecryptedString(key: String): String {
        val encrypted = store.decodeString(key, "")
        // An empty or missing value returns early without calling AesCrypto. A null decrypt result
        // or any exception also yields an empty string, so callers cannot tell a corrupt value
        // from an absent one.
        if (encrypted.isNullOrEmpty()) return ""
        return try {
            AesCrypto.decrypt(encrypted) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun put(key: String, value: Any?) {
        // A value of any type not listed here, including null, is not written and no error is
        // raised.
        when (value) {
            is String -> store.encode(key, value)
            is Float -> store.encode(key, value)
            is Boolean -> store.encode(key, value)
            is Int -> store.encode(key, value)
            is Long -> store.encode(key, value)
            is Double -> store.encode(key, value)
            is ByteArray -> store.encode(key, value)
            is Void -> {}
        }
    }

    /**
     * Encrypts the given string and stores it in MMKV under the provided key.
     */
    @JvmStatic
    fun putEncryptedString(key: String, value: String) {
        val encrypted = AesCrypto.encrypt(value)
        store.encode(key, encrypted)
    }
}
