/*
 * Rewrites each HTTP response so callers see plaintext. It parses the body as ApiResponse, and
 * when one field inside data holds a non-empty string, it decrypts that string with AesCrypto and
 * puts the resulting JSON object back as data. If the body is not valid JSON, it tries decrypting
 * the whole body instead. Any other failure returns the response unchanged.
 */
package com.rentarel.deviceinfo

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.rentarel.http.ResponseBodyRewriter
import com.rentarel.model.ApiResponse
import com.rentarel.strings.StringDecoder
import okhttp3.Interceptor
import okhttp3.Response

class DecryptInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return try {
            ResponseBodyRewriter.rewrite(response) { responseBody ->
                val baseResponse = ApiClient.gson.fromJson(responseBody, ApiResponse::class.java)
                val encryptData = baseResponse.data?.get(
                    StringDecoder.decode("", "")
                )?.asString
                var decryptStr = responseBody
                if (!encryptData.isNullOrEmpty()) {
                    decryptStr = ApiClient.gson.toJson(
                        baseResponse.copy().apply {
                            // If decrypt returns null, Gson yields null and the cast throws. That
                            // exception is not a JsonSyntaxException, so the outer catch returns
                            // the original response.
                            data = ApiClient.gson.fromJson(AesCrypto.decrypt(encryptData), JsonObject::class.java) as JsonObject
                        }
                    )
                }
                decryptStr
            }
        } catch (ex: Exception) {
            if (ex is JsonSyntaxException) {
                // The whole body may be encrypted; fall back to decrypting it entirely.
                ResponseBodyRewriter.rewrite(response) { responseBody ->
                    var decryptStr = responseBody
                    try {
                        // If decryption or parsing fails, the original body text is kept.
                        decryptStr = ApiClient.gson.toJson(
                            ApiClient.gson.fromJson(AesCrypto.decrypt(responseBody), ApiResponse::class.java) as ApiResponse
                        )
                    } catch (_: Exception) {
                    }
                    decryptStr
                }
            } else {
                response
            }
        }
    }

}
