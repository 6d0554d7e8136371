/*
 * Runs one request synchronously, returning its result or throwing NetworkError.
 */
package com.ishumei.net;

public interface Call {
    Result<?> execute(HttpRequest<?> request) throws NetworkError;
}
