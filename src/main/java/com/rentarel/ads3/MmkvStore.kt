/*
 * Top-level shortcuts to the default MMKV instance, which needs MMKV to be initialised first.
 * Missing keys read as 0 for ints and longs and null for strings, so containsKey is how to tell an
 * absent key from a stored zero.
 */
package com.rentarel.ads3

import com.tencent.mmkv.MMKV

fun containsKey(key: String): Boolean =
    MMKV.defaultMMKV().containsKey(key)

fun getInt(key: String): Int =
    MMKV.defaultMMKV().decodeInt(key)

fun getLong(key: String): Long =
    MMKV.defaultMMKV().decodeLong(key)

fun getLongOrDefault(key: String, defaultValue: Long): Long =
    MMKV.defaultMMKV().decodeLong(key, defaultValue)

fun getString(key: String): String? =
    MMKV.defaultMMKV().decodeString(key)

fun putBoolean(key: String, value: Boolean) {
    MMKV.defaultMMKV().encode(key, value)
}

fun putInt(key: String, value: Int) {
    MMKV.defaultMMKV().encode(key, value)
}

fun putLong(key: String, value: Long) {
    MMKV.defaultMMKV().encode(key, value)
}

fun putString(key: String, value: String?) {
    MMKV.defaultMMKV().encode(key, value)
}
