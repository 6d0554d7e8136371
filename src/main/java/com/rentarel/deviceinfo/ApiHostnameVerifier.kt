/*
 * Delegates each host name check to OkHttp's OkHostnameVerifier, which matches the host against
 * the names in the certificate the session presents.
 */
package com.rentarel.deviceinfo

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import okhttp3.internal.tls.OkHostnameVerifier

/** Checks the backend's certificate against the host name, as OkHttp does by default. */
class ApiHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean = OkHostnameVerifier.verify(hostname, session)
}
