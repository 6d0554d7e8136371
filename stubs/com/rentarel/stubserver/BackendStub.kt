/*
 * Stand-in for the app's game backend ("ABC"), which is not rebuilt here. It answers every POST under /abc with
 * the reply envelope the app's ABCService and network.ApiClient parse: {code, msg, data, serverTime, flag, eventList}.
 * The posted body is read as JSON, or AES-decrypted first when it is not JSON (key and IV: the setting
 * `crimson.abc.key`, which the app's start also passes); a signature header, when sent, must be the app's short hash
 * of the setting `crimson.abc.appId`. The reply's data is the posted JSON unless a run sets [data]; a run may also ask
 * for an error code, the cheat flag and events to report.
 */
package com.rentarel.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rentarel.strings.StringDecoder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object BackendStub : HttpHandler {

    const val KEY_SETTING = "crimson.abc.key"
    const val APP_ID_SETTING = "crimson.abc.appId"

    /** While set, every reply carries this code (and no data). */
    @Volatile
    var errorCode: Int? = null

    /** While set, every successful reply serves this data instead of the posted JSON. */
    @Volatile
    var data: JsonObject? = null

    /** The cheat flag sent with every reply (1 marks the user). */
    @Volatile
    var flag: Int = 0

    /** Events (name to params) sent with every reply for the app to report. */
    @Volatile
    var events: List<Pair<String, Map<String, Any>>> = emptyList()

    override fun handle(exchange: HttpExchange) {
        try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val sign = exchange.requestHeaders.getFirst(StringDecoder.decode("", ""))
            val posted = readBody(text)
            if (exchange.requestMethod != "POST" || posted == null || (sign != null && sign != shortHash())) {
                exchange.sendResponseHeaders(400, -1)
                return
            }
            val reply = JsonObject()
            val code = errorCode ?: 0
            reply.addProperty("code", code)
            reply.addProperty("msg", if (code == 0) "" else "code $code")
            if (code == 0) reply.add("data", data ?: posted)
            reply.addProperty("serverTime", System.currentTimeMillis() / 1000)
            reply.addProperty("flag", flag)
            if (events.isNotEmpty()) {
                val list = com.google.gson.JsonArray()
                events.forEach { (name, params) ->
                    val event = JsonObject()
                    event.addProperty("name", name)
                    val map = JsonObject()
                    params.forEach { (k, v) -> map.addProperty(k, v.toString()) }
                    event.add("params", map)
                    list.add(event)
                }
                reply.add("eventList", JsonObject().apply { add("events", list) })
            }
            val bytes = reply.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    /** The posted JSON object; an encrypted body is decrypted first. Null when neither reads. */
    private fun readBody(text: String): JsonObject? {
        val json = if (text.trimStart().startsWith("{")) text else decrypt(text) ?: return null
        return try {
            JsonParser.parseString(json).asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    // Base64 of AES with key = IV = the key setting, under the same (hidden) transformation the app's AesCrypto names.
    private fun decrypt(text: String): String? = try {
        val key = System.getProperty(KEY_SETTING, "").toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance(StringDecoder.decode("", ""))
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, StringDecoder.decode("", "")), IvParameterSpec(key))
        String(cipher.doFinal(Base64.getDecoder().decode(text)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    // Characters 8..23 of the MD5 hex of the app id, lower-cased: the app's SignInterceptor value.
    private fun shortHash(): String {
        val appId = System.getProperty(APP_ID_SETTING, "").toIntOrNull()?.toString() ?: ""
        val digest = MessageDigest.getInstance("MD5").digest(appId.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }.substring(8, 24)
    }
}
