/*
 * A single-method interface that RetryPolicy implements to decide retries.
 */
package com.ishumei.net;

public interface RetryListener {
    /** Called before a request is sent again; throws the error when no retry is left. */
    void onRetry(NetworkError error) throws NetworkError;
}
