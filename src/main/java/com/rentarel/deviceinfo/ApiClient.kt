package com.rentarel.deviceinfo

import com.google.gson.Gson
import com.ishumei.smantifraud.SmAntiFraud
import com.rentarel.bc.c0
import com.rentarel.bc.x
import com.rentarel.bc.z
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/** 网络客户端单例, 负责构建带公共参数的请求体 */
object ApiClient {

    val gson = Gson()

    var client: z
        private set

    init {
        val unit = TimeUnit.SECONDS
        val timeoutBuilder = z.a().d(30L, unit).M(30L, unit).a0(30L, unit)
        val factory: SSLSocketFactory = SslProvider.getSocketFactory()
        val manager: X509TrustManager = SslProvider.getTrustManager()
        val builder = timeoutBuilder.Z(factory, manager).K(ApiHostnameVerifier())
        if (AppConfig.isEnabled) {
            // 日志拦截器的输出被直接丢弃
            val logging = com.rentarel.pc.a { }
            logging.b(com.rentarel.pc.a.a.BODY)
            builder.a(logging)
        }
        builder.a(RequestInterceptor())
        builder.a(ResponseInterceptor())
        client = builder.b()
    }

    private val retrofit: com.rentarel.tc.u by lazy {
        com.rentarel.tc.u.b()
            .g(client)
            .d(AppConfig.appVersion)
            .b(com.rentarel.uc.a.f())
            .a(com.rentarel.v5.a.a_4.a())
            .e()
    }

    val service: ApiService by lazy { retrofit.b(ApiService::class.java) }

    // 收集设备及应用信息作为公共请求参数
    private fun collectDeviceParams(): Map<String, Any?> {
        val m = HashMap<String, Any?>()
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.versionCode
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.channelId
        m[com.rentarel.strings.StringDecoder.decode("", "")] = DeviceInfo.sdkVersion
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.platform
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.osVersion
        m[com.rentarel.strings.StringDecoder.decode("", "")] = System.currentTimeMillis() / 1000
        m[com.rentarel.strings.StringDecoder.decode("", "")] = (System.currentTimeMillis() - AppConfig.launchTimeMillis) / 1000
        m[com.rentarel.strings.StringDecoder.decode("", "")] = DeviceInfo.model
        m[com.rentarel.strings.StringDecoder.decode("", "")] = DeviceInfo.manufacturer
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.oaid
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.androidId
        m[com.rentarel.strings.StringDecoder.decode("", "")] = try { SmAntiFraud.getDeviceId() ?: "" } catch (e: Exception) { "" }
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.deviceModel
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.buildId
        m[com.rentarel.strings.StringDecoder.decode("", "")] = MmkvStorage.getStoredValue()
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.manufacturer
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.serial
        m[com.rentarel.strings.StringDecoder.decode("", "")] = com.rentarel.strings.StringDecoder.decode("", "")
        m[com.rentarel.strings.StringDecoder.decode("", "")] = try {
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        } catch (e: AssertionError) {
            ""
        } catch (e: Exception) {
            ""
        }
        m[com.rentarel.strings.StringDecoder.decode("", "")] = TimeZoneOffset.getOffsetString()
        if (AppConfig.isDebuggable) {
            m[com.rentarel.strings.StringDecoder.decode("", "")] = AesCrypto.encrypt(TelephonyInfo.getTelephonyJson())
        }
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.timeZoneOffset
        return m
    }

    // 构建未加密的 JSON 请求体
    fun buildJsonBody(params: Map<String, Any?>?): c0 {
        val combined = LinkedHashMap<String, Any?>()
        if (params != null) combined.putAll(params)
        combined.putAll(collectDeviceParams())
        val mediaType = x.e.b(com.rentarel.strings.StringDecoder.decode("", ""))
        val json = gson.toJson(combined)
        return c0.Companion.c(mediaType, json)
    }

    // 构建加密后的 JSON 请求体
    fun buildEncryptedBody(params: Map<String, Any?>?): c0 {
        val combined = LinkedHashMap<String, Any?>()
        if (params != null) combined.putAll(params)
        combined.putAll(collectDeviceParams())
        val mediaType = x.e.b(com.rentarel.strings.StringDecoder.decode("", ""))
        val json = gson.toJson(combined)
        return c0.Companion.c(mediaType, AesCrypto.encrypt(json) ?: "")
    }
}
