/*
 * A subclass turns an HttpRequest plus extra headers into a NetworkResponse of status and body, or
 * throws IOException when the exchange fails.
 */
package com.ishumei.net.http;

import com.ishumei.net.HttpRequest;
import com.ishumei.storage.NetworkResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one request over the wire and hands back the raw reply.
 */
public abstract class Transport {
    public abstract NetworkResponse performRequest(HttpRequest<?> request,
                                                   Map<String, String> additionalRequestHeaders) throws IOException;
}
