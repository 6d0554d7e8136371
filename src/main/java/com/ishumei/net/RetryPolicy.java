/*
 * Counts retries and lengthens the timeout each time onRetry is called.
 */
package com.ishumei.net;

/**
 * Timeout and retries of a request: each retry waits longer by {@code backoff}.
 */
public class RetryPolicy implements RetryListener {
    private int timeoutMs;
    private int retryCount;
    private final int maxRetries;
    private final float backoff;

    public RetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public void onRetry(NetworkError error) throws NetworkError {
        retryCount++;
        // Grows by timeout times backoff, so 2500 ms with backoff 1.0 becomes 5000, then 10000. It
        // grows even on the call that then throws.
        timeoutMs += (int) (timeoutMs * backoff);
        // With maxRetries 1, the first call passes and the second throws.
        if (retryCount > maxRetries) {
            throw error;
        }
    }
}
