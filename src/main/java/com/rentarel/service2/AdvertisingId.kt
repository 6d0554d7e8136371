package com.rentarel.service2

import com.blankj.utilcode.util.Utils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.strings.StringDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the Google Play advertising id.
 */
object AdvertisingId {

    private val TAG = StringDecoder.decode("", "")

    private var adId: String = ""

    fun getAdId(): String = adId

    @JvmStatic
    fun setAdId(id: String) { adId = id }

    /**
     * Reads the advertising id in the background and stores it here and in AppConfig.
     * Errors are caught both around the launch and inside the background work.
     */
    fun fetchAdId() {
        try {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val info = AdvertisingIdClient.getAdvertisingIdInfo(Utils.getApp())
                        val id = info.id
                        if (id != null) {
                            setAdId(id)
                            AppConfig.googleAdId = id
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
