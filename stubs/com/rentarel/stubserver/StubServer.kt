package com.rentarel.stubserver

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Stand-in for the servers the app talks to (its game backend and the ShuMei anti-fraud server):
 * one small HTTP server on this machine. Each stand-in registers its handler under a path prefix;
 * [start] publishes the address in the setting `crimson.server.url`, which the app's start reads.
 */
object StubServer {

    const val URL_SETTING = "crimson.server.url"

    private var server: HttpServer? = null
    private val routes = linkedMapOf<String, HttpHandler>()

    /** Registers [handler] for every request whose path starts with [prefix]. */
    fun route(prefix: String, handler: HttpHandler) {
        if (routes.put(prefix, handler) != null) server?.removeContext(prefix)
        server?.createContext(prefix, handler)
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) and sets `crimson.server.url`. */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return url(it) }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        routes.forEach { (prefix, handler) -> s.createContext(prefix, handler) }
        s.start()
        server = s
        System.setProperty(URL_SETTING, url(s))
        return url(s)
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun url(s: HttpServer) = "http://127.0.0.1:${s.address.port}"
}
