/*
 * Performs a single HTTP exchange over HttpURLConnection and returns the status code and body as a
 * NetworkResponse. It first builds the request body, then picks between the primary and alternate
 * URL and merges the headers. It applies one timeout to both connecting and reading, streams any
 * body with a fixed length, and reads the reply through a byte-array pool kept by this transport.
 * The connection is disconnected whether the call succeeds or throws.
 */
package com.ishumei.net.http;

import android.text.TextUtils;

import com.ishumei.net.HttpRequest;
import com.ishumei.storage.NetworkResponse;
import com.rentarel.strings.StringDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpTransport extends Transport {

    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Kept per transport instance and reused across calls, and handed to
     * HttpUtils.readResponseBytes when response bodies are read.
     */
    private ByteArrayPool pool = new ByteArrayPool(DEFAULT_BUFFER_SIZE);

    @Override
    public final NetworkResponse performRequest(HttpRequest<?> request,
                                                Map<String, String> additionalRequestHeaders) throws IOException {
        byte[] postParams = request.buildRequestBody();
        // Method 1 sends a body, so one is required.
        if (request.getMethod() == 1 &&
                postParams == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        String url = request.getUrl();
        // The alternate URL is used only when it is flagged and non-empty. For example, if
        // hasAltUrl() is true but the alternate URL is "", the request still goes to getUrl().
        if (request.hasAltUrl() && !TextUtils.isEmpty(request.getAltUrl())) {
            url = request.getAltUrl();
        }
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            URL parsedUrl = new URL(url);
            connection = (HttpURLConnection) parsedUrl.openConnection();
            Map<String, String> headers = new HashMap<>();
            headers.putAll(additionalRequestHeaders);
            // Request headers are put last, so on an identical key the request's own value
            // replaces the additional one.
            headers.putAll(request.getHeaders());
            for (final String headerName : headers.keySet()) {
                // HTTP has no header without a name
                if (!TextUtils.isEmpty(headerName)) {
                    connection.setRequestProperty(headerName, headers.get(headerName));
                }
            }
            int timeoutMs = request.getTimeoutMs();
            // HttpURLConnection treats 0 as no timeout, so a request returning 0 can wait
            // indefinitely.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoInput(true);
            // the connection sends a body (method 1) as POST and no body as GET
            connection.setDoOutput(postParams != null);
            connection.setUseCaches(false);
            if (postParams != null) {
                // This must be set before connect(), and it sends the body with a Content-Length
                // instead of buffering it in full.
                connection.setFixedLengthStreamingMode(postParams.length);
            }
            connection.connect();
            if (postParams != null) {
                out = connection.getOutputStream();
                out.write(postParams);
                out.flush();
            }
            // HttpURLConnection's getInputStream throws for error statuses such as 404, so those
            // arrive as IOException rather than as a NetworkResponse. A content length of -1 means
            // the length is unknown.
            byte[] body = HttpUtils.readResponseBytes(connection.getInputStream(), connection.getContentLength(), pool);
            return new NetworkResponse(
                    connection.getResponseCode(),
                    body);
        } finally {
            try {
                // Cleanup errors are swallowed so they cannot replace the returned response or the
                // exception already propagating.
                if (connection != null) {
                    connection.disconnect();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }

    }
}
