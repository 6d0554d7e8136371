/*
 * Sends POST requests to backend paths and turns each reply's data into JSON text or parsed
 * catalog objects. Every method runs the same pipeline. It builds the body as plain JSON when
 * verbose logging is on and encrypted otherwise, posts it and measures the round trip. It then
 * syncs server time, forwards server events to the tracker, rejects nonzero codes, reports the
 * flag, and re-serializes the data through ResultWrapper. Failures surface as ApiException
 * carrying a code, a message and the elapsed milliseconds. The object keeps no state of its own;
 * shared state lives in ServerTimeOffset, TokenStorage and AppConfig.
 */
package com.rentarel.network

import com.google.gson.JsonObject
import com.rentarel.catalog.Platform
import com.rentarel.catalog.Transaction
import com.rentarel.crypto.ResultWrapper
import com.rentarel.deviceinfo.ApiClient as DeviceApiClient
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.deviceinfo.TokenStorage
import com.rentarel.deviceinfo.ServerTimeOffset
import com.rentarel.strings.StringDecoder

/**
 * Each method is a suspend call that must run inside a coroutine, and each call is independent of
 * the others.
 */
object ApiClient {

    /**
     * Posts an empty body and returns the reply's data as JSON text, leaving parsing to the
     * caller.
     */
    suspend fun appStart(): String {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>()
        val updateSession = false
        val clearSession = false
        // The body format follows the global verbose setting read at call time, so the same call
        // can send readable or encrypted bodies depending on configuration.
        val rawResponse = AppConfig.verboseLogging.let { verbose ->
            if (verbose) {
                DeviceApiClient.buildJsonBody(body)
            } else {
                DeviceApiClient.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            DeviceApiClient.service.post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.raw().receivedResponseAtMillis - rawResponse.raw().sentRequestAtMillis
        // A null body is reported as code 90001 before any shared state is touched.
        if (rawResponse.body() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.body()!!
        // This runs before the code check, so even a failed reply updates the server time.
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.eventList?.events?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            // Copying into a fresh mutable map means a null params still reaches the tracker as an
            // empty map.
            event.params?.let { params.putAll(it) }
            AppConfig.eventTracker.track(name, params)
        }
        // A nonzero code throws with the server's message, or a decoded fallback when msg is null.
        // The flag and the data conversion below are then skipped.
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.msg ?: StringDecoder.decode("", ""), readMs)
        }
        // With updateSession false above, this block does not run here. When it does, it stores
        // the field only if it is nonempty. A field that is not a string throws, and that
        // exception is printed and swallowed so the call still succeeds.
        if (updateSession) {
            try {
                val value = parsed.data?.get(StringDecoder.decode("", ""))?.asString ?: ""
                if (value.isNotEmpty()) {
                    TokenStorage.setToken(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            // Storing an empty string is how the token is cleared.
            TokenStorage.setToken("")
        }
        // A flag of 1 reports true and any other value reports false. A null flag leaves the
        // listener untouched.
        parsed.flag?.let { flag ->
            AppConfig.userCheatListener.onChanged(flag == 1)
        }
        // The data is serialized with Gson, passed through ResultWrapper together with the elapsed
        // time, and the returned string is read back as a JsonObject.
        val dataJson = ResultWrapper.wrapResult(DeviceApiClient.gson.toJson(parsed.data), null, readMs)
        val dataObject = DeviceApiClient.gson.fromJson(dataJson, JsonObject::class.java)
        val resultJson: String = try {
            // Comparing String's class with itself always holds, so the first arm runs and the
            // result is dataObject's JSON text.
            if (String::class.java == String::class.java) {
                DeviceApiClient.gson.toJson(dataObject) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                DeviceApiClient.gson.fromJson(dataObject, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            // Any conversion failure becomes code 90002, with the raw data JSON appended to a
            // decoded prefix for diagnosis.
            throw ApiException(90002, StringDecoder.decode("", "") + DeviceApiClient.gson.toJson(parsed.data), readMs)
        }
        return resultJson
    }

    /**
     * Sends the given country as the single body field under a decoded key and returns the reply's
     * data as JSON text.
     */
    suspend fun changeCountry(country: String): String {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>(StringDecoder.decode("", "") to country)
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.verboseLogging.let { verbose ->
            if (verbose) {
                DeviceApiClient.buildJsonBody(body)
            } else {
                DeviceApiClient.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            DeviceApiClient.service.post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.raw().receivedResponseAtMillis - rawResponse.raw().sentRequestAtMillis
        if (rawResponse.body() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.body()!!
        // The server time is updated on every reply with a body, whatever its code.
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.eventList?.events?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.eventTracker.track(name, params)
        }
        // Because events were tracked above, a rejected country change still delivers its events.
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.msg ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.get(StringDecoder.decode("", ""))?.asString ?: ""
                if (value.isNotEmpty()) {
                    TokenStorage.setToken(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            TokenStorage.setToken("")
        }
        // This runs only for successful replies, since a nonzero code has already thrown.
        parsed.flag?.let { flag ->
            AppConfig.userCheatListener.onChanged(flag == 1)
        }
        val dataJson = ResultWrapper.wrapResult(DeviceApiClient.gson.toJson(parsed.data), null, readMs)
        val dataObject = DeviceApiClient.gson.fromJson(dataJson, JsonObject::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                DeviceApiClient.gson.toJson(dataObject) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                DeviceApiClient.gson.fromJson(dataObject, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + DeviceApiClient.gson.toJson(parsed.data), readMs)
        }
        return resultJson
    }

    /**
     * Fetches the goods listing and parses the data JSON into a Platform.
     */
    suspend fun queryGoodsNew(): Platform {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>()
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.verboseLogging.let { verbose ->
            if (verbose) {
                DeviceApiClient.buildJsonBody(body)
            } else {
                DeviceApiClient.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            DeviceApiClient.service.post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.raw().receivedResponseAtMillis - rawResponse.raw().sentRequestAtMillis
        if (rawResponse.body() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.body()!!
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.eventList?.events?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.eventTracker.track(name, params)
        }
        // Failing here means Platform.parse is never reached, so callers see the server's code
        // rather than a parse error.
        if (parsed.code != 0) {
            throw ApiException(parsed.code, parsed.msg ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.get(StringDecoder.decode("", ""))?.asString ?: ""
                if (value.isNotEmpty()) {
                    TokenStorage.setToken(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            TokenStorage.setToken("")
        }
        parsed.flag?.let { flag ->
            AppConfig.userCheatListener.onChanged(flag == 1)
        }
        // When data is null, Gson writes the text null, and ResultWrapper receives that string.
        val dataJson = ResultWrapper.wrapResult(DeviceApiClient.gson.toJson(parsed.data), null, readMs)
        val dataObject = DeviceApiClient.gson.fromJson(dataJson, JsonObject::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                DeviceApiClient.gson.toJson(dataObject) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                DeviceApiClient.gson.fromJson(dataObject, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + DeviceApiClient.gson.toJson(parsed.data), readMs)
        }
        // Platform.parse sits outside the try, so its exceptions propagate unwrapped instead of as
        // code 90002.
        return Platform.parse(resultJson)
    }

    /**
     * Fetches the withdrawal record list and parses the data JSON into Transaction objects.
     */
    suspend fun queryWithDrawRecordList(): List<Transaction> {
        val path = StringDecoder.decode("", "")
        val body = mapOf<String, Any?>()
        val updateSession = false
        val clearSession = false
        val rawResponse = AppConfig.verboseLogging.let { verbose ->
            if (verbose) {
                DeviceApiClient.buildJsonBody(body)
            } else {
                DeviceApiClient.buildEncryptedBody(body)
            }
        }.let { requestBody ->
            DeviceApiClient.service.post(path, requestBody)
        }
        // time between sending the request and receiving the response
        val readMs = rawResponse.raw().receivedResponseAtMillis - rawResponse.raw().sentRequestAtMillis
        if (rawResponse.body() == null) {
            throw ApiException(90001, StringDecoder.decode("", ""), readMs)
        }
        val parsed = rawResponse.body()!!
        ServerTimeOffset.setServerTimeSeconds(parsed.serverTime)
        parsed.eventList?.events?.forEach { event ->
            val name = event.name
            val params = mutableMapOf<String, Any?>()
            event.params?.let { params.putAll(it) }
            AppConfig.eventTracker.track(name, params)
        }
        if (parsed.code != 0) {
            // The reply's msg is preferred; the decoded fallback applies only when msg is null.
            throw ApiException(parsed.code, parsed.msg ?: StringDecoder.decode("", ""), readMs)
        }
        if (updateSession) {
            try {
                val value = parsed.data?.get(StringDecoder.decode("", ""))?.asString ?: ""
                if (value.isNotEmpty()) {
                    TokenStorage.setToken(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (clearSession) {
            TokenStorage.setToken("")
        }
        parsed.flag?.let { flag ->
            AppConfig.userCheatListener.onChanged(flag == 1)
        }
        // Each method repeats this conversion, so any change to ResultWrapper's contract affects
        // all four calls alike.
        val dataJson = ResultWrapper.wrapResult(DeviceApiClient.gson.toJson(parsed.data), null, readMs)
        val dataObject = DeviceApiClient.gson.fromJson(dataJson, JsonObject::class.java)
        val resultJson: String = try {
            if (String::class.java == String::class.java) {
                DeviceApiClient.gson.toJson(dataObject) ?: throw NullPointerException(StringDecoder.decode("", ""))
            } else {
                DeviceApiClient.gson.fromJson(dataObject, String::class.java) ?: throw NullPointerException(StringDecoder.decode("", ""))
            }
        } catch (e: Exception) {
            throw ApiException(90002, StringDecoder.decode("", "") + DeviceApiClient.gson.toJson(parsed.data), readMs)
        }
        // Transaction.parseList runs outside the try, so a malformed list surfaces as its own
        // exception rather than as an ApiException.
        return Transaction.parseList(resultJson)
    }

}
