package com.rentarel.deviceinfo

import com.rentarel.bc.d0
import com.rentarel.bc.w
import com.rentarel.g5.k
import com.rentarel.g5.p
import com.rentarel.http.ResponseBodyRewriter
import com.rentarel.model.ApiResponse
import com.rentarel.strings.StringDecoder

class DecryptInterceptor : w {
    override fun intercept(chain: w.a): d0 {
        val response = chain.a(chain.request())
        return try {
            ResponseBodyRewriter.rewrite(response) { responseBody ->
                val baseResponse = ApiClient.gson.fromJson(responseBody, ApiResponse::class.java)
                val encryptData = baseResponse.data?.r(
                    StringDecoder.decode("", "")
                )?.i()
                var decryptStr = responseBody
                if (!encryptData.isNullOrEmpty()) {
                    decryptStr = ApiClient.gson.toJson(
                        baseResponse.copy().apply {
                            data = ApiClient.gson.fromJson(AesCrypto.decrypt(encryptData), k::class.java) as k
                        }
                    )
                }
                decryptStr
            }
        } catch (ex: Exception) {
            if (ex is p) {
                // The whole body may be encrypted; fall back to decrypting it entirely.
                ResponseBodyRewriter.rewrite(response) { responseBody ->
                    var decryptStr = responseBody
                    try {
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
