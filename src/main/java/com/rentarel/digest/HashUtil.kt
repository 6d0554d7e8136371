/*
 * Reads the Android id from secure settings and returns its MD5 as a hex string; a null id is
 * replaced by an empty string before hashing.
 */
package com.rentarel.digest

import android.app.Application
import android.provider.Settings
import com.blankj.utilcode.util.EncryptUtils

/** The device id sent at login: the MD5 of the device's Android id. */
object HashUtil {

    fun hash(context: Application): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return EncryptUtils.encryptMD5ToString(androidId)
    }
}
