/*
 * Stand-in for the ShuMei anti-fraud server, which can't be had here. Registered under /sm. A GET is the SDK's
 * settings request: the reply carries the settings (the report limits below), AES-encrypted and Base64-encoded the
 * way the SDK's ConfigManager decodes them. A POST is the SDK's fingerprint upload: the server issues a device id
 * computed from what was posted (the same upload gets the same id), keeps it, and replies with the id and the limits.
 * The reply's field names are the SDK's hidden names. A run may make the server fail with an HTTP status.
 */
package com.rentarel.stubserver

import com.google.gson.JsonObject
import com.rentarel.strings.StringDecoder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object ShumeiStub : HttpHandler {

    /** While set, every request is answered with this HTTP status and no body. */
    @Volatile
    var failStatus: Int? = null

    /** The report limits the server hands out: reports per window, and the window. */
    @Volatile
    var maxRequests = 10

    @Volatile
    var windowSeconds = 3600

    /** Device ids issued so far, by the hash of the upload they were issued for. */
    val issued = ConcurrentHashMap<String, String>()

    /** Requests received (settings and uploads). */
    val received = AtomicInteger()

    override fun handle(exchange: HttpExchange) {
        try {
            val posted = exchange.requestBody.readBytes()
            received.incrementAndGet()
            val status = failStatus
            if (status != null) {
                exchange.sendResponseHeaders(status, -1)
                return
            }
            val reply = if (exchange.requestMethod == "GET") settings() else upload(posted)
            val bytes = reply.toString().toByteArray(Charsets.UTF_8)
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun settings(): JsonObject {
        val settings = JsonObject()
        settings.addProperty(StringDecoder.decode("", ""), windowSeconds)
        settings.addProperty(StringDecoder.decode("", ""), maxRequests)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        val key = MessageDigest.getInstance("MD5").digest(StringDecoder.decode("", "").toByteArray())
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        val reply = JsonObject()
        reply.addProperty(StringDecoder.decode("", ""), 0) // cipher mode: ECB
        reply.addProperty(StringDecoder.decode("", ""), 0) // not packed
        reply.addProperty(StringDecoder.decode("", ""), 1) // format
        reply.addProperty(StringDecoder.decode("", ""),
            Base64.getEncoder().encodeToString(cipher.doFinal(settings.toString().toByteArray())))
        return reply
    }

    private fun upload(posted: ByteArray): JsonObject {
        val hash = hex(MessageDigest.getInstance("SHA-256").digest(posted))
        val id = issued.getOrPut(hash) { hash.substring(0, 32) }
        val detail = JsonObject()
        detail.addProperty(StringDecoder.decode("", ""), windowSeconds / 60) // the window in minutes, as the SDK reads it first
        detail.addProperty(StringDecoder.decode("", ""), maxRequests)
        detail.addProperty(StringDecoder.decode("", ""), id)
        val reply = JsonObject()
        reply.addProperty(StringDecoder.decode("", ""), 0) // code
        reply.addProperty(StringDecoder.decode("", ""), StringDecoder.decode("", "")) // message
        reply.addProperty(StringDecoder.decode("", ""), received.get().toString()) // request id
        reply.add(StringDecoder.decode("", ""), detail)
        return reply
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
