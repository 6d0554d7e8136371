/*
 * Keeps the token in the default MMKV instance under one decoded key. getToken returns an empty
 * string when nothing is stored, so a cleared token reads back the same as one that was never set.
 */
package com.rentarel.deviceinfo

import com.tencent.mmkv.MMKV

/** The backend login token, kept in MMKV */
object TokenStorage {

    /** 将存储的 token 置为空字符串 */
    fun clear() {
        MMKV.defaultMMKV().encode(com.rentarel.strings.StringDecoder.decode("", ""), "")
    }

    fun getToken(): String {
        return MMKV.defaultMMKV().decodeString(
            com.rentarel.strings.StringDecoder.decode("", ""),
            ""
        )
    }

    fun setToken(token: String) {
        MMKV.defaultMMKV().encode(
            com.rentarel.strings.StringDecoder.decode("", ""),
            token
        )
    }
}
