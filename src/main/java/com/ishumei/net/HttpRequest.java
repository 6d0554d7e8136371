/*
 * Carries one request's data plus the state RequestQueue sets on it: the queue itself, a sequence
 * number, the cancel and processed flags and a retry policy. Subclasses override buildRequestBody,
 * getHeaders and parseNetworkResponse to shape what is sent and how the reply becomes a value.
 * Requests sort by sequence through compareTo. markFinished hands the request back to its queue
 * once delivery ends.
 */
package com.ishumei.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every request sent through the {@link RequestQueue}: method 0 (no body) or 1 (a body),
 * an url, an optional alternative url, and the listener and error callback the reply is handed to.
 */
public class HttpRequest<T> implements Comparable<HttpRequest<T>> {
    private final int method;
    private final String url;
    private final String body;
    private final String altUrl;
    final Result.Listener<T> listener;
    final Result.ResponseCallback errorCallback;
    private RequestQueue queue;
    private Integer sequence;
    private boolean canceled;
    private boolean processed;
    private boolean retrying;
    /**
     * The default policy is a 2500 ms timeout, one retry and backoff 1.0, so a retried request's
     * timeout doubles to 5000 ms.
     */
    private RetryPolicy retryPolicy = new RetryPolicy(2500, 1, 1.0f);
    private Object tag;
    protected Object cachedData;

    public HttpRequest(int method, String url, String body, String altUrl,
                       Result.Listener<T> listener, Result.ResponseCallback errorCallback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.altUrl = altUrl;
        this.listener = listener;
        this.errorCallback = errorCallback;
    }

    public HttpRequest(String url, String body, Result.Listener<T> listener,
                       Result.ResponseCallback errorCallback, String altUrl) {
        // The method follows the body: a null body gives 0 and any non-null body gives 1.
        this(body == null ? 0 : 1, url, body, altUrl, listener, errorCallback);
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasAltUrl() {
        return altUrl != null;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public byte[] buildRequestBody() {
        // Encodes with the platform default charset, which on Android is UTF-8.
        return body == null ? null : body.getBytes();
    }

    /** Turns the reply into the result handed to the listener; by default the reply itself. */
    @SuppressWarnings("unchecked")
    public Result<T> parseNetworkResponse(Response response) {
        // The unchecked cast is only correct when T is Response or a supertype of it. With any
        // other T the listener receives a Response, and a ClassCastException surfaces there unless
        // the subclass overrides this method.
        return Result.of((T) response);
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * Returns the same policy object, so each onRetry call lengthens the timeout that getTimeoutMs
     * reports next.
     */
    public RetryListener getRetryListener() {
        return retryPolicy;
    }

    public int getTimeoutMs() {
        return retryPolicy.getTimeoutMs();
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public void setQueue(RequestQueue queue) {
        this.queue = queue;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void addMarker(String marker) {
        RequestLogger.debug(marker);
    }

    /**
     * Does nothing until setQueue has attached a queue.
     */
    public void setEvent(int event) {
        if (queue != null) {
            queue.notifyEvent(this, event);
        }
    }

    public Object getTag() {
        return tag;
    }

    public int getTrafficTag() {
        // Uses the hash of the url's host as the tag. An empty url, or one without a host, gives
        // 0.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host == null ? 0 : host.hashCode();
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void markProcessed() {
        processed = true;
    }

    public void markFinished(String marker) {
        addMarker(marker);
        if (queue != null) {
            queue.finish(this);
        }
    }

    @Override
    public int compareTo(HttpRequest<T> other) {
        // Both sequences must have been set, because unboxing a null Integer throws
        // NullPointerException. The smaller sequence sorts first.
        return sequence - other.sequence;
    }
}
