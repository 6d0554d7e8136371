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
        m[com.rentarel.xc.a.a("", "")] = AppConfig.versionCode
        m[com.rentarel.xc.a.a("", "")] = AppConfig.channelId
        m[com.rentarel.xc.a.a("", "")] = DeviceInfo.sdkVersion
        m[com.rentarel.xc.a.a("", "")] = AppConfig.platform
        m[com.rentarel.xc.a.a("", "")] = AppConfig.osVersion
        m[com.rentarel.xc.a.a("", "")] = System.currentTimeMillis() / 1000
        m[com.rentarel.xc.a.a("", "")] = (System.currentTimeMillis() - AppConfig.launchTimeMillis) / 1000
        m[com.rentarel.xc.a.a("", "")] = DeviceInfo.model
        m[com.rentarel.xc.a.a("", "")] = DeviceInfo.manufacturer
        m[com.rentarel.xc.a.a("", "")] = AppConfig.oaid
        m[com.rentarel.xc.a.a("", "")] = AppConfig.androidId
        m[com.rentarel.xc.a.a("", "")] = try { SmAntiFraud.getDeviceId() ?: "" } catch (e: Exception) { "" }
        m[com.rentarel.xc.a.a("", "")] = AppConfig.deviceModel
        m[com.rentarel.xc.a.a("", "")] = AppConfig.buildId
        m[com.rentarel.xc.a.a("", "")] = MmkvStorage.getStoredValue()
        m[com.rentarel.xc.a.a("", "")] = AppConfig.manufacturer
        m[com.rentarel.xc.a.a("", "")] = AppConfig.serial
        m[com.rentarel.xc.a.a("", "")] = com.rentarel.xc.a.a("", "")
        m[com.rentarel.xc.a.a("", "")] = try {
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        } catch (e: AssertionError) {
            ""
        } catch (e: Exception) {
            ""
        }
        m[com.rentarel.xc.a.a("", "")] = TimeZoneOffset.getOffsetString()
        if (AppConfig.isDebuggable) {
            m[com.rentarel.xc.a.a("", "")] = AesCrypto.encrypt(TelephonyInfo.getTelephonyJson())
        }
        m[com.rentarel.xc.a.a("", "")] = AppConfig.timeZoneOffset
        return m
    }

    // 构建未加密的 JSON 请求体
    fun buildJsonBody(params: Map<String, Any?>?): c0 {
        val combined = LinkedHashMap<String, Any?>()
        if (params != null) combined.putAll(params)
        combined.putAll(collectDeviceParams())
        val mediaType = x.e.b(com.rentarel.xc.a.a("", ""))
        val json = gson.toJson(combined)
        return c0.Companion.c(mediaType, json)
    }

    // 构建加密后的 JSON 请求体
    fun buildEncryptedBody(params: Map<String, Any?>?): c0 {
        val combined = LinkedHashMap<String, Any?>()
        if (params != null) combined.putAll(params)
        combined.putAll(collectDeviceParams())
        val mediaType = x.e.b(com.rentarel.xc.a.a("", ""))
        val json = gson.toJson(combined)
        return c0.Companion.c(mediaType, AesCrypto.encrypt(json) ?: "")
    }
}
