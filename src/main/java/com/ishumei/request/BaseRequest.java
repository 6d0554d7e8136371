/*
 * Shared parent of the request classes below. It passes every constructor argument up to
 * HttpRequest and supplies the same headers to each subclass, which cannot change them because
 * getHeaders is final.
 */
package com.ishumei.request;

import com.ishumei.net.Result;
import com.ishumei.net.HttpRequest;
import com.rentarel.strings.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends HttpRequest<T> {

    private static String sAppKey;
    private static String sSecret;
    private static String sVersion;
    private static String sUserAgent;

    public BaseRequest(String url, String body, String altUrl) {
        // The short form passes method code 1, the same value both subclasses pass, along with
        // empty lambdas, so no listener has to be supplied.
        this(1, url, body, altUrl, result -> { }, response -> { });
    }

    public BaseRequest(int method, String url, String body, String altUrl,
                       Result.Listener<T> successListener,
                       Result.ResponseCallback errorListener) {
        super(method, url, body, altUrl, successListener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map is built on every call, so a caller may change it without affecting later
        // requests.
        Map<String, String> headers = new HashMap<>();
        // Two fixed header entries, with names and values both produced by StringDecoder at call
        // time.
        headers.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        headers.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return headers;
    }
}
