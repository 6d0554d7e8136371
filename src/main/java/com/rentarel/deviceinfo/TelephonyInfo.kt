/*
 * Builds a JSON string of SIM and network details from the system TelephonyManager: network and
 * SIM country ISO codes, the operator code and name, and the carrier id on Android 9 and later.
 * Any exception is printed, and an empty string is returned.
 */
package com.rentarel.deviceinfo

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

/**
 * 取国家码等电话信息
 */
object TelephonyInfo {
    private val tag = StringDecoder.decode("", "")

    @SuppressLint("MissingPermission")
    fun getTelephonyJson(): String {
        try {
            val jsonObject = JSONObject()
            // If the service lookup gives null or a value that is not a TelephonyManager, the cast
            // throws and the method returns an empty string.
            val telManager = com.blankj.utilcode.util.Utils.getApp().getSystemService(StringDecoder.decode("", "")) as TelephonyManager
            jsonObject.put(StringDecoder.decode("", ""), "" + telManager.networkCountryIso)

            jsonObject.put(StringDecoder.decode("", ""), "" + telManager.simCountryIso)

            // simCarrierId exists only from API 28, so on older devices that entry is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                jsonObject.put(StringDecoder.decode("", ""), "" + telManager.simCarrierId)
            }

            jsonObject.put(StringDecoder.decode("", ""), "" + telManager.simOperator)
            jsonObject.put(StringDecoder.decode("", ""), "" + telManager.simOperatorName)
            return jsonObject.toString();
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
