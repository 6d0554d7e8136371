package com.rentarel.network

import com.rentarel.catalog.Platform
import com.rentarel.catalog.Transaction
import com.rentarel.crypto.CipherUtils
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.deviceinfo.NetworkManager
import com.rentarel.deviceinfo.ServerTimeOffset
import com.rentarel.deviceinfo.SessionStore
import com.rentarel.exception.ApiException
import com.rentarel.g5.k
import com.rentarel.response.ApiResponse
import com.rentarel.strings.StringDecoder

object ApiClient {

    suspend fun appStart(): String {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>()
        val startTs = System.currentTimeMillis()
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.isEnabled().let { isEnabled ->
            if (isEnabled) {
                NetworkManager.buildRequestBody(body)
            } else {
                NetworkManager.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            NetworkManager.getService().post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.f().x() - rawResponse.f().C()
        if (rawResponse.a() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.a() as ApiResponse
        parsed.serverTime
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.events?.items?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.getNetworkProvider().logEvent(name, params)
        }
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.message ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.r(StringDecoder.decode("", ""))?.i() ?: ""
                if (value.isNotEmpty()) {
                    SessionStore.save(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            SessionStore.save("")
        }
        parsed.flag?.let { code ->
            AppConfig.getListener().onStateChanged(code.toInt() == 1)
        }
        val decrypted = CipherUtils.decrypt(NetworkManager.getGson().toJson(parsed.data), null, readMs)
        val wrapper = NetworkManager.getGson().fromJson(decrypted, k::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                NetworkManager.getGson().toJson(wrapper) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                NetworkManager.getGson().fromJson(wrapper, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + NetworkManager.getGson().toJson(parsed.data), readMs)
        }
        return resultJson
    }

    suspend fun changeCountry(country: String): String {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>(StringDecoder.decode("", "") to country)
        val startTs = System.currentTimeMillis()
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.isEnabled().let { isEnabled ->
            if (isEnabled) {
                NetworkManager.buildRequestBody(body)
            } else {
                NetworkManager.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            NetworkManager.getService().post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.f().x() - rawResponse.f().C()
        if (rawResponse.a() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.a() as ApiResponse
        parsed.serverTime
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.events?.items?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.getNetworkProvider().logEvent(name, params)
        }
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.message ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.r(StringDecoder.decode("", ""))?.i() ?: ""
                if (value.isNotEmpty()) {
                    SessionStore.save(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            SessionStore.save("")
        }
        parsed.flag?.let { code ->
            AppConfig.getListener().onStateChanged(code.toInt() == 1)
        }
        val decrypted = CipherUtils.decrypt(NetworkManager.getGson().toJson(parsed.data), null, readMs)
        val wrapper = NetworkManager.getGson().fromJson(decrypted, k::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                NetworkManager.getGson().toJson(wrapper) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                NetworkManager.getGson().fromJson(wrapper, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + NetworkManager.getGson().toJson(parsed.data), readMs)
        }
        return resultJson
    }

    suspend fun queryGoodsNew(): Platform {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>()
        val startTs = System.currentTimeMillis()
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.isEnabled().let { isEnabled ->
            if (isEnabled) {
                NetworkManager.buildRequestBody(body)
            } else {
                NetworkManager.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            NetworkManager.getService().post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.f().x() - rawResponse.f().C()
        if (rawResponse.a() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.a() as ApiResponse
        parsed.serverTime
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.events?.items?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.getNetworkProvider().logEvent(name, params)
        }
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.message ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.r(StringDecoder.decode("", ""))?.i() ?: ""
                if (value.isNotEmpty()) {
                    SessionStore.save(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            SessionStore.save("")
        }
        parsed.flag?.let { code ->
            AppConfig.getListener().onStateChanged(code.toInt() == 1)
        }
        val decrypted = CipherUtils.decrypt(NetworkManager.getGson().toJson(parsed.data), null, readMs)
        val wrapper = NetworkManager.getGson().fromJson(decrypted, k::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                NetworkManager.getGson().toJson(wrapper) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                NetworkManager.getGson().fromJson(wrapper, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + NetworkManager.getGson().toJson(parsed.data), readMs)
        }
        return Platform.fromJson(resultJson)
    }

    suspend fun queryWithDrawRecordList(): List<Transaction> {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>()
        val startTs = System.currentTimeMillis()
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.isEnabled().let { isEnabled ->
            if (isEnabled) {
                NetworkManager.buildRequestBody(body)
            } else {
                NetworkManager.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            NetworkManager.getService().post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.f().x() - rawResponse.f().C()
        if (rawResponse.a() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.a() as ApiResponse
        parsed.serverTime
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.events?.items?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.getNetworkProvider().logEvent(name, params)
        }
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.message ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.r(StringDecoder.decode("", ""))?.i() ?: ""
                if (value.isNotEmpty()) {
                    SessionStore.save(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            SessionStore.save("")
        }
        parsed.flag?.let { code ->
            AppConfig.getListener().onStateChanged(code.toInt() == 1)
        }
        val decrypted = CipherUtils.decrypt(NetworkManager.getGson().toJson(parsed.data), null, readMs)
        val wrapper = NetworkManager.getGson().fromJson(decrypted, k::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                NetworkManager.getGson().toJson(wrapper) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                NetworkManager.getGson().fromJson(wrapper, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + NetworkManager.getGson().toJson(parsed.data), readMs)
        }
        return Transaction.listFromJson(resultJson)
    }

}
