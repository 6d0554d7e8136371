/*
 * Hands a request's result or its error back to the request's callbacks.
 */
package com.ishumei.net;

public interface ResponseDelivery {
    void postResponse(HttpRequest<?> request, Result result);

    void postError(HttpRequest<?> request, NetworkError error);
}
