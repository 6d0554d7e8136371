/*
 * Configures and starts the SmAntiFraud SDK. initialize builds an SmOption from the given or
 * fallback service address plus the caller's organization, app id and public key, registers a
 * device-id callback, and then creates the SDK with the application context. When the SDK reports
 * a server device id, the callback stores it in AppConfig.deviceId, so that field is set only
 * after initialize has run and the server has answered.
 */
package com.rentarel.antifraud

import com.blankj.utilcode.util.Utils
import com.ishumei.smantifraud.SmAntiFraud
import com.rentarel.strings.StringDecoder
import com.rentarel.deviceinfo.AppConfig

/**
 * 数美反欺诈SDK初始化
 **/
object AntiFraudInitializer {
    
    private val storedValue = StringDecoder.decode("", "")

    /**
     * 初始化数美反欺诈SDK
     *
     * @param serviceUrl 服务器地址，为空时使用默认地址
     * @param appId 数美的AppID
     * @param organization 数美组织标识
     * @param publicKey 数美公钥
     */
    fun initialize(serviceUrl: String, appId: String, organization: String, publicKey: String) {
        // An empty serviceUrl falls back to a decoded default address; any non-empty value is used
        // exactly as given.
        val url = if (serviceUrl.isEmpty()) StringDecoder.decode("", "") else serviceUrl
        
        SmAntiFraud.SmOption().apply {
            // 数美接口地址
            setUrl(url + StringDecoder.decode("", ""))
            
            setOrganization(organization)
            
            setAppId(appId)
            
            setPublicKey(publicKey)
        }.also { option ->
            // 注册SMID的回调
            SmAntiFraud.registerServerIdCallback(ServerSmidCallback())
            // 初始化数美反欺诈SDK
            SmAntiFraud.create(Utils.getApp(), option)
        }
    }

    /**
     * SMID回调处理
     */
    private class ServerSmidCallback : SmAntiFraud.IServerSmidCallback {
        override fun onSuccess(serverId: String?) {
            // 回调设备指纹(SMID)
            serverId?.also {
                // A null serverId leaves any previously stored deviceId unchanged.
                AppConfig.deviceId = it
            }
        }

        override fun onError(errorCode: Int) {
        }
    }
}
