/*
 * Sends backend calls as POST requests through ApiClient and turns each reply into a JSON string,
 * with all seven request methods following the same pipeline. Each method builds an
 * insertion-ordered map from its typed parameters plus extra entries and posts it as a plain or
 * encrypted body. On the reply it records the server time, forwards server-sent events to
 * AppConfig.eventTracker, rejects nonzero codes, reports the flag to the cheat listener and wraps
 * the data with ResultWrapper. Login and logout calls also write the token held by TokenStorage.
 * Failures go to the optional ResponseCallback and are then either rethrown or returned wrapped,
 * depending on whether a callback was passed.
 */
package com.rentarel.service2

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.rentarel.deviceinfo.ApiClient
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.deviceinfo.TokenStorage
import com.rentarel.deviceinfo.ResponseCallback
import com.rentarel.deviceinfo.ServerTimeOffset
import com.rentarel.crypto.ResultWrapper
import com.rentarel.errors.ABCException
import com.rentarel.strings.StringDecoder
import org.json.JSONException
import kotlin.coroutines.cancellation.CancellationException

object ABCService {

    @JvmField
    val TAG = StringDecoder.decode("", "")

    /**
     * Posts an ad report.
     */
    suspend fun adReport(
        abcAdReportParams: AdReportParams,
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>?
    ): String? {
        // Typed fields go in first, and only when they are non-null, so an absent value leaves its
        // key out instead of sending null; LinkedHashMap keeps this insertion order for the body
        // builder.
        val map = LinkedHashMap<String, Any?>()
        abcAdReportParams.adValue?.let { map[StringDecoder.decode("", "")] = it }
        abcAdReportParams.adCurrency?.let { map[StringDecoder.decode("", "")] = it }
        abcAdReportParams.adType?.let { map[StringDecoder.decode("", "")] = it }
        // Extra entries are added last, so an extra key equal to a typed key overwrites the typed
        // value. Null values inside extraParams are kept rather than skipped.
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        // startTime only matters on failure when no ABCException carries a network time, and it is
        // taken before the body is built. Example: startTime 5000 and a failure caught at 5300
        // give a cost of 300.
        val startTime = System.currentTimeMillis()
        try {
            // The request body is encrypted unless verbose logging is on
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            // Network time comes from OkHttp's send and receive timestamps on the raw response, so
            // it excludes body building and parsing. Example: sent at 1000 and received at 1250
            // gives 250.
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            // A missing body becomes code 90001 with the measured network time. Retrofit also
            // leaves body() null for a non-2xx status, so HTTP errors arrive here.
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            // The server time is recorded before the code check, so a reply that carries an error
            // code still updates the offset.
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            // Events are also tracked before the code check, in list order. Each event's params
            // are copied into a fresh map, and a null params map gives an empty one.
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            // Any nonzero code counts as a backend failure. A null msg falls back to a decoded
            // default text, and the exception is caught by this method's own catch below.
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            // A flag of 1 reports true and any other value reports false. A missing flag leaves
            // the listener uncalled, and a failed code check means this line is never reached.
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            // body.data is serialized first, and Gson writes null data as the text null. It is
            // then wrapped with no error and the network time, and the wrapped text must parse as
            // a JSON object on the next line.
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            // Only the re-serialization sits in this inner try and maps to 90002 with the raw data
            // appended. A parse failure in fromJson above reaches the outer catch as a plain
            // exception with no network time.
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            // onSuccess runs inside the try, so an exception thrown by the listener is caught
            // below, and the same listener then also receives onError.
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown unchanged so that the caller's scope stops
            // instead of receiving a wrapped error result.
            if (e is CancellationException) throw e
            // onError receives every failure first. Backend failures, meaning ABCException from
            // codes, missing bodies or 90002, then also receive onBackendError.
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            // Without a listener the caller handles the failure
            if (networkListener == null) {
                throw e
            }
            // With a listener, the failure is returned as a wrapped result with empty data. The
            // cost is the exception's network time for ABCException and the wall time elapsed
            // since startTime for anything else.
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Posts a coin reward request.
     */
    suspend fun coinReward(
        abcCoinRewardParams: CoinRewardParams,
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>?
    ): String? {
        // The five typed fields are added in this order, each only when non-null. amount and
        // adValue go in as boxed Int and Double, so the body builder receives numbers, not
        // strings.
        val map = LinkedHashMap<String, Any?>()
        abcCoinRewardParams.eventId?.let { map[StringDecoder.decode("", "")] = it }
        abcCoinRewardParams.random?.let { map[StringDecoder.decode("", "")] = it }
        abcCoinRewardParams.adValue?.let { map[StringDecoder.decode("", "")] = it }
        abcCoinRewardParams.adCurrency?.let { map[StringDecoder.decode("", "")] = it }
        abcCoinRewardParams.amount?.let { map[StringDecoder.decode("", "")] = it }
        // As in adReport, extra entries come last and replace any typed value stored under the
        // same key.
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        val startTime = System.currentTimeMillis()
        try {
            // The body choice does not depend on which reward fields are present, so a params
            // object with every field null sends only the extra entries.
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            // As in every method here, the server time and events are handled before the code
            // check, so a rejected reward still updates the offset and fires the server's events.
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            // A nonzero code skips the flag report and onSuccess, and the catch below handles the
            // exception thrown here.
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            // The listener receives the same string that is returned, so a caller that passes a
            // listener can use either one.
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                // Only a call without a listener lets the failure escape; with a listener, the
                // caller receives the wrapped error string below.
                throw e
            }
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Posts [params] to [requestAPILink]; [loginPost] stores the returned token, [logoutPost] clears it.
     */
    suspend fun extraPost(
        requestAPILink: String,
        params: Map<String, Any?>?,
        networkListener: ResponseCallback<String>?,
        loginPost: Boolean = false,
        logoutPost: Boolean = false
    ): String? {
        // params forms the whole body because this method has no typed fields; a null or empty map
        // sends an empty body.
        val map = LinkedHashMap<String, Any?>()
        if (!params.isNullOrEmpty()) {
            map.putAll(params)
        }
        val startTime = System.currentTimeMillis()
        try {
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            // requestAPILink is passed to the service as given, while the other methods take their
            // paths from StringDecoder.
            val response = ApiClient.service.post(requestAPILink, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            // Token handling runs only after the code check passes, so a rejected login or logout
            // leaves the stored token unchanged.
            if (loginPost) {
                try {
                    // An absent key or an empty string stores nothing. A value that cannot be read
                    // as a string, such as an object or JSON null, makes asString throw; the catch
                    // only prints the error, so the call still succeeds.
                    val token = body.data?.get(StringDecoder.decode("", ""))?.asString ?: ""
                    if (token.isNotEmpty()) {
                        TokenStorage.setToken(token)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Clearing runs after the login step, so with both flags set, a token stored just
            // above is immediately overwritten with an empty string.
            if (logoutPost) {
                TokenStorage.setToken("")
            }
            // The flag is reported after any token change, so a listener reacting to it already
            // sees the new token state.
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                throw e
            }
            // Token changes never happen on this path, because every failure that reaches here was
            // thrown before or during the token step had no effect outside its own catch.
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Queries the app start data.
     */
    suspend fun queryAppStart(
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>? = null
    ): String? {
        // The body holds only extra entries. extraParams defaults to null here, so a call that
        // passes just a listener posts an empty map.
        val map = LinkedHashMap<String, Any?>()
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        val startTime = System.currentTimeMillis()
        try {
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            // The pipeline from here on matches adReport: server time, events, code check, flag,
            // then the wrapped data.
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            // On success, the result is the wrapped data object re-serialized by ApiClient.gson,
            // not the raw reply body.
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                throw e
            }
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Queries the slots.
     */
    suspend fun querySlots(
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>?
    ): String? {
        // Unlike queryAppStart, extraParams has no default value here, so callers must pass it,
        // even if only as null.
        val map = LinkedHashMap<String, Any?>()
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        val startTime = System.currentTimeMillis()
        try {
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            // A nonzero code from the slot query reaches the listener as onError followed by
            // onBackendError.
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                // Without a listener, the exception propagates to the caller after no callback has
                // run.
                throw e
            }
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Queries the current user information.
     */
    suspend fun queryUserInfo(
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>? = null
    ): String? {
        // extraParams defaults to null, as in queryAppStart, so a listener-only call sends an
        // empty body.
        val map = LinkedHashMap<String, Any?>()
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        val startTime = System.currentTimeMillis()
        try {
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            if (body.code != 0) {
                // The fallback message is used only when the server sends a nonzero code without a
                // msg.
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                throw e
            }
            // The wrapped error result keeps the same shape as a success, with empty data, so
            // callers that passed a listener can parse either.
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Registers or logs in the device and stores the returned token.
     */
    @Throws(ABCException::class, JSONException::class)
    suspend fun registerOrLogin(
        abcLoginParams: LoginParams,
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>?
    ): String? {
        // deviceId is the only typed field. When it is null, the key is omitted and the body holds
        // only the extra entries.
        val map = LinkedHashMap<String, Any?>()
        abcLoginParams.deviceId?.let { map[StringDecoder.decode("", "")] = it }
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        val startTime = System.currentTimeMillis()
        try {
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            // Unlike extraPost, this method always runs the token step and applies the same rules:
            // absent or empty tokens are ignored, and read errors are printed rather than failing
            // the call.
            try {
                val token = body.data?.get(StringDecoder.decode("", ""))?.asString ?: ""
                if (token.isNotEmpty()) {
                    TokenStorage.setToken(token)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The cheat flag is reported after the token is stored, matching the order in
            // extraPost.
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            // The @Throws declaration lists exceptions for Java callers, but an exception leaves
            // this method only when it is cancellation or when no listener was passed.
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                throw e
            }
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

    /**
     * Posts a withdraw request.
     */
    suspend fun withDraw(
        abcWithdrawParams: WithdrawParams,
        networkListener: ResponseCallback<String>?,
        extraParams: Map<String, Any?>?
    ): String? {
        // The four withdraw fields are added in order, each only when non-null. goodsId goes in as
        // a boxed Int, and the other three as strings.
        val map = LinkedHashMap<String, Any?>()
        abcWithdrawParams.goodsId?.let { map[StringDecoder.decode("", "")] = it }
        abcWithdrawParams.fullName?.let { map[StringDecoder.decode("", "")] = it }
        abcWithdrawParams.drawAccount?.let { map[StringDecoder.decode("", "")] = it }
        abcWithdrawParams.factory?.let { map[StringDecoder.decode("", "")] = it }
        // Extra entries can replace any of the four withdraw fields, because they are added after
        // them.
        if (!extraParams.isNullOrEmpty()) {
            map.putAll(extraParams)
        }
        val url = StringDecoder.decode("", "")
        val startTime = System.currentTimeMillis()
        try {
            val requestBody = if (AppConfig.verboseLogging) ApiClient.buildJsonBody(map) else ApiClient.buildEncryptedBody(map)
            val response = ApiClient.service.post(url, requestBody)
            val costTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
            if (response.body() == null) {
                throw ABCException(90001, StringDecoder.decode("", ""), costTime)
            }
            val body = response.body()!!
            ServerTimeOffset.setServerTimeSeconds(body.serverTime)
            body.eventList?.let { eventList ->
                for (event in eventList.events) {
                    val name = event.name
                    val eventParams = LinkedHashMap<String, Any>()
                    event.params?.let { eventParams.putAll(it) }
                    AppConfig.eventTracker.track(name, eventParams)
                }
            }
            // A rejected withdrawal throws with the server's code, so the listener can read that
            // code through onBackendError.
            if (body.code != 0) {
                throw ABCException(body.code, body.msg ?: StringDecoder.decode("", ""), costTime)
            }
            // As in the other methods, the flag is reported only for an accepted request.
            body.flag?.let { AppConfig.userCheatListener.onChanged(it == 1) }
            val gson = ApiClient.gson
            val dataJson = ResultWrapper.wrapResult(gson.toJson(body.data), null, costTime)
            val json = gson.fromJson(dataJson, JsonObject::class.java)
            val result: String = try {
                gson.toJson(json)
            } catch (e: Exception) {
                throw ABCException(90002, StringDecoder.decode("", "") + ApiClient.gson.toJson(body.data), costTime)
            }
            // onSuccess is called before the return, and an exception it throws turns this call
            // into a returned error result instead.
            networkListener?.onSuccess(result)
            return result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            networkListener?.onError(e)
            if (e is ABCException) {
                networkListener?.onBackendError(e)
            }
            if (networkListener == null) {
                throw e
            }
            // The returned cost for a withdrawal failure follows the same rule as the other
            // methods: network time for ABCException, otherwise wall time since startTime.
            return ResultWrapper.wrapResult(
                "", e,
                if (e is ABCException) e.costTime else System.currentTimeMillis() - startTime
            )
        }
    }

// region Data Classes

    /**
     * Parameters of [registerOrLogin].
     */
    data class LoginParams(
        @SerializedName("device_id") val deviceId: String?
    )

    /**
     * Parameters of [coinReward].
     */
    data class CoinRewardParams(
        @SerializedName("event_id") val eventId: String?,
        @SerializedName("random") val random: String?,
        @SerializedName("ad_value") val adValue: Double?,
        @SerializedName("ad_currency") val adCurrency: String?,
        @SerializedName("amount") val amount: Int?
    )

    /**
     * Parameters of [withDraw].
     */
    data class WithdrawParams(
        @SerializedName("goods_id") val goodsId: Int?,
        @SerializedName("full_name") val fullName: String?,
        @SerializedName("draw_account") val drawAccount: String?,
        @SerializedName("factory") val factory: String?
    )

    /**
     * Parameters of [adReport].
     */
    data class AdReportParams(
        @SerializedName("ad_value") val adValue: Double?,
        @SerializedName("ad_currency") val adCurrency: String?,
        @SerializedName("ad_type") val adType: String?
    )

// endregion
}
