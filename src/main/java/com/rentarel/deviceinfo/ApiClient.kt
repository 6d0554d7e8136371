/*
 * Builds the shared OkHttp client and Retrofit service for the app's API, and turns caller
 * parameters into JSON request bodies that also carry device, app and locale values. The client is
 * built once in init with 30-second timeouts, the TLS socket factory and trust manager from
 * SslProvider, a custom hostname verifier, and then the signing and decrypting interceptors.
 * Retrofit and the service are created lazily on first use, so AppConfig.baseUrl must be set
 * before service is first read. Both body builders read AppConfig, DeviceInfo and TokenStorage
 * again on each call.
 */
package com.rentarel.deviceinfo

import com.google.gson.Gson
import com.ishumei.smantifraud.SmAntiFraud
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/** 网络客户端单例, 负责构建带公共参数的请求体 */
object ApiClient {

    val gson = Gson()

    var client: OkHttpClient
        private set

    init {
        val unit = TimeUnit.SECONDS
        val timeoutBuilder = OkHttpClient.Builder().connectTimeout(30L, unit).readTimeout(30L, unit).writeTimeout(30L, unit)
        val factory: SSLSocketFactory = SslProvider.getSocketFactory()
        val manager: X509TrustManager = SslProvider.getTrustManager()
        val builder = timeoutBuilder.sslSocketFactory(factory, manager).hostnameVerifier(ApiHostnameVerifier())
        // This runs only once, when ApiClient is first touched, so changing
        // AppConfig.verboseLogging afterwards does not change this client.
        if (AppConfig.verboseLogging) {
            // 日志拦截器的输出被直接丢弃
            val logging = HttpLoggingInterceptor { }
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }
        // Interceptors see the outgoing request in the order they are added, so signing runs
        // before the decrypting interceptor.
        builder.addInterceptor(SignInterceptor())
        builder.addInterceptor(DecryptInterceptor())
        client = builder.build()
    }

    /**
     * Being lazy, baseUrl is read only at first use; Retrofit rejects a base URL that is not a
     * valid HTTP URL, such as one still empty.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(client)
            .baseUrl(AppConfig.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val service: ApiService by lazy { retrofit.create(ApiService::class.java) }

    // 收集设备及应用信息作为公共请求参数
    private fun collectDeviceParams(): Map<String, Any?> {
        val m = HashMap<String, Any?>()
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.appId
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.dtu
        m[com.rentarel.strings.StringDecoder.decode("", "")] = DeviceInfo.sdkVersion
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.versionCode
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.versionName
        // Both time values are whole seconds by integer division: if the app launched 2,500 ms ago
        // the uptime entry is 2, and an unset launchTimeMillis of 0 gives the full epoch seconds.
        m[com.rentarel.strings.StringDecoder.decode("", "")] = System.currentTimeMillis() / 1000
        m[com.rentarel.strings.StringDecoder.decode("", "")] = (System.currentTimeMillis() - AppConfig.launchTimeMillis) / 1000
        m[com.rentarel.strings.StringDecoder.decode("", "")] = DeviceInfo.model
        m[com.rentarel.strings.StringDecoder.decode("", "")] = DeviceInfo.manufacturer
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.ssid
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.did
        // A thrown exception or a null id from the anti-fraud SDK becomes an empty string, so body
        // building goes on.
        m[com.rentarel.strings.StringDecoder.decode("", "")] = try { SmAntiFraud.getDeviceId() ?: "" } catch (e: Exception) { "" }
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.adjustAdid
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.googleAdId
        m[com.rentarel.strings.StringDecoder.decode("", "")] = TokenStorage.getToken()
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.country
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.language
        m[com.rentarel.strings.StringDecoder.decode("", "")] = com.rentarel.strings.StringDecoder.decode("", "")
        // AssertionError is an Error rather than an Exception, so it needs its own catch to fall
        // back to an empty string as well.
        m[com.rentarel.strings.StringDecoder.decode("", "")] = try {
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        } catch (e: AssertionError) {
            ""
        } catch (e: Exception) {
            ""
        }
        m[com.rentarel.strings.StringDecoder.decode("", "")] = TimeZoneOffset.getOffsetString()
        // SIM details are added only when reportSimInfo is on, and only after passing through
        // AesCrypto.encrypt.
        if (AppConfig.reportSimInfo) {
            m[com.rentarel.strings.StringDecoder.decode("", "")] = AesCrypto.encrypt(TelephonyInfo.getTelephonyJson())
        }
        m[com.rentarel.strings.StringDecoder.decode("", "")] = AppConfig.timeZoneOffset
        return m
    }

    // 构建未加密的 JSON 请求体
    fun buildJsonBody(params: Map<String, Any?>?): RequestBody {
        // Caller parameters go in first and device parameters second, so on a key clash the device
        // value replaces the caller's; the insertion order also fixes the JSON field order.
        val combined = LinkedHashMap<String, Any?>()
        if (params != null) combined.putAll(params)
        combined.putAll(collectDeviceParams())
        // toMediaTypeOrNull yields null for an unparseable type, and the body is then sent without
        // a content type.
        val mediaType = com.rentarel.strings.StringDecoder.decode("", "").toMediaTypeOrNull()
        val json = gson.toJson(combined)
        return json.toRequestBody(mediaType)
    }

    // 构建加密后的 JSON 请求体
    fun buildEncryptedBody(params: Map<String, Any?>?): RequestBody {
        val combined = LinkedHashMap<String, Any?>()
        if (params != null) combined.putAll(params)
        combined.putAll(collectDeviceParams())
        val mediaType = com.rentarel.strings.StringDecoder.decode("", "").toMediaTypeOrNull()
        val json = gson.toJson(combined)
        // The body carries the encrypted text instead of the JSON; a null result from encryption
        // becomes an empty body.
        return (AesCrypto.encrypt(json) ?: "").toRequestBody(mediaType)
    }
}
