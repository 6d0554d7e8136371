package com.rentarel.deviceinfo

import com.tencent.mmkv.MMKV

/** MMKV 键值存储封装 */
object MmkvStorage {

    /** 将存储的值置为空字符串 */
    fun clear() {
        MMKV.defaultMMKV().encode(com.rentarel.strings.StringDecoder.decode("", ""), "")
    }

    fun getStoredValue(): String {
        return MMKV.defaultMMKV().decodeString(
            com.rentarel.strings.StringDecoder.decode("", ""),
            ""
        )
    }

    fun setStoredValue(deviceId: String) {
        MMKV.defaultMMKV().encode(
            com.rentarel.strings.StringDecoder.decode("", ""),
            deviceId
        )
    }
}
