/*
 * Builds TLS socket factories around the platform's default X509 trust manager. The trust manager
 * is created once, on first use, and shared by every factory made afterwards.
 */
package com.rentarel.deviceinfo

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** TLS for the backend client: the platform's own trust store. */
object SslProvider {

    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory fall back to the system's default trusted
        // certificates.
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    fun getTrustManager(): X509TrustManager = platformTrustManager

    fun getSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(platformTrustManager), null)
        return context.socketFactory
    }
}
