package com.rentarel.deviceinfo

import com.rentarel.bc.d0
import com.rentarel.bc.w
import com.rentarel.strings.StringDecoder

class SignInterceptor : w {
    override fun intercept(chain: w.a): d0 {
        val originalRequest = chain.request()
        return try {
            val newUrl = originalRequest.i()
                .a(StringDecoder.decode("", ""), AesCrypto.shortHash(AppConfig.versionCode.toString()))
                .b()
            com.rentarel.y5.b.a(StringDecoder.decode("", "") + newUrl.e())
            chain.a(newUrl)
        } catch (ex: Exception) {
            chain.a(originalRequest)
        }
    }
}
