/*
 * Adds a header to each outgoing request, whose value is the short hash of AppConfig.appId, logs
 * the request URL, and then forwards the request.
 */
package com.rentarel.deviceinfo

import android.util.Log
import com.rentarel.strings.StringDecoder
import okhttp3.Interceptor
import okhttp3.Response

class SignInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        return try {
            val signedRequest = originalRequest.newBuilder()
                .header(StringDecoder.decode("", ""), AesCrypto.shortHash(AppConfig.appId.toString()))
                .build()
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + signedRequest.url)
            chain.proceed(signedRequest)
        } catch (ex: Exception) {
            // Any exception in the try, including one thrown while proceeding with the signed
            // request, sends the original request without the header.
            chain.proceed(originalRequest)
        }
    }
}
