package com.rentarel.ads3

import com.tencent.mmkv.MMKV

fun containsKey(key: String): Boolean =
    MMKV.defaultMMKV().c(key)

fun getInt(key: String): Int =
    MMKV.defaultMMKV().e(key)

fun getLong(key: String): Long =
    MMKV.defaultMMKV().decodeLong(key)

fun getLongOrDefault(key: String, defaultValue: Long): Long =
    MMKV.defaultMMKV().decodeLong(key, defaultValue)

fun getString(key: String): String? =
    MMKV.defaultMMKV().decodeString(key)

fun putBoolean(key: String, value: Boolean) {
    MMKV.defaultMMKV().w(key, value)
}

fun putInt(key: String, value: Int) {
    MMKV.defaultMMKV().s(key, value)
}

fun putLong(key: String, value: Long) {
    MMKV.defaultMMKV().t(key, value)
}

fun putString(key: String, value: String?) {
    MMKV.defaultMMKV().u(key, value)
}
