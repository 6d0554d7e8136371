/*
 * Runs an HttpRequest through a Transport, repeating it until it yields a successful Result or the
 * request's RetryListener stops the loop. Each attempt accepts only 2xx statuses, wraps the reply
 * in a Response and lets the request parse it. Any exception is then sorted by type: some are
 * thrown at once, and others become a HttpUtils.Failure carrying a NetworkError code. That error
 * goes to RetryListener.onRetry, which continues the loop by returning and ends it by throwing
 * NetworkError. Every escaping throwable leaves unchanged through sneakyThrow, and createDefault
 * wires an HttpTransport into a RequestQueue.
 */
package com.ishumei.net.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ishumei.net.Call;
import com.ishumei.net.HttpRequest;
import com.ishumei.net.NetworkError;
import com.ishumei.net.RequestQueue;
import com.ishumei.net.Response;
import com.ishumei.net.Result;
import com.ishumei.net.RetryListener;
import com.ishumei.storage.NetworkResponse;
import com.rentarel.strings.StringDecoder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;

public class RetryingExecutor implements Call {

    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Performs the actual I/O for every attempt.
     */
    private Transport transport;

    public RetryingExecutor(Transport transport) {
        this.transport = transport;
    }

    public static RequestQueue createDefault() {
        return wrap(new RetryingExecutor(new HttpTransport()));
    }

    private static RequestQueue wrap(Call executor) {
        return new RequestQueue(executor);
    }

    @Override
    public final Result<?> execute(HttpRequest<?> request) {
        try {
            // The start time is read once, before the loop, so the elapsed time passed to Response
            // spans all attempts. For example, a 300 ms failure followed by a 200 ms success
            // reports at least 500 ms.
            long requestStartTime = SystemClock.elapsedRealtime();
            // The flag is false for the first attempt, and any exception sets it to true before
            // the next one.
            request.setRetrying(false);
            // Repeats the request until it succeeds or the retry listener gives up by throwing.
            while (true) {
                HttpUtils.Failure failure;
                try {
                    NetworkResponse resp = transport.performRequest(request, Collections.emptyMap());
                    byte[] body = resp.getBody();
                    int statusCode = resp.getStatusCode();
                    if (body == null) {
                        // Parsers receive an empty array rather than null.
                        body = new byte[0];
                    }
                    if (statusCode < 200 || statusCode > 299) {
                        // A status outside 2xx becomes a bare IOException and falls to the code -4
                        // branch. For example, a 304 is retried as NetworkError(e, -4).
                        throw new IOException();
                    }
                    // The null header list also makes the header map null, since toHeaderMap(null)
                    // returns null.
                    Result<?> result = request.parseNetworkResponse(new Response(statusCode, body, false, SystemClock.elapsedRealtime() - requestStartTime, null));

                    request.addMarker(StringDecoder.decode("", ""));

                    if (result.isSuccess()) {
                        return result;
                    } else {
                        Exception throwable = result.error;
                        if (throwable == null) {
                            // A failed result without an error still goes through the same
                            // classification below.
                            throwable = new Exception("");
                        }
                        throw throwable;
                    }
                } catch (Exception e) {
                    request.setRetrying(true);

                    // This exception escapes without consulting the retry listener.
                    if (e instanceof IllegalArgumentException && TextUtils.equals(e.getMessage(), StringDecoder.decode("", ""))) {
                        throw (IllegalArgumentException) e;
                    } else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                        // Timeouts and refused connections are classified as code -2 and offered
                        // for retry.
                        failure = new HttpUtils.Failure(StringDecoder.decode("", ""), new NetworkError(-2), (byte) 0);
                    } else if (e instanceof UnknownHostException) {
                        // An unknown host ends the call at once with code -1, and the outer catch
                        // rethrows it.
                        throw new NetworkError(e, -1);
                    } else if (!(e instanceof MalformedURLException)) {
                        if (e instanceof NetworkError) {
                            // A NetworkError thrown by the parsed result is reused as is, keeping
                            // its own code.
                            failure = new HttpUtils.Failure(StringDecoder.decode("", ""), (NetworkError) e, (byte) 0);
                        } else {
                            failure = new HttpUtils.Failure(StringDecoder.decode("", ""), new NetworkError(e, -4), (byte) 0);
                        }
                    } else {
                        // A malformed URL is not retried; the RuntimeException message has the
                        // request URL appended.
                        throw new RuntimeException(new StringBuilder(StringDecoder.decode("", "")).append(request.getUrl()).toString(), e);
                    }

                    RetryListener retryListener = request.getRetryListener();
                    int timeoutMs = request.getTimeoutMs();
                    try {
                        // A normal return leads to another attempt. A thrown NetworkError is
                        // recorded as a marker and rethrown, and any other throwable from onRetry
                        // escapes through the outer catch.
                        retryListener.onRetry(failure.error);
                        request.addMarker(String.format(StringDecoder.decode("", ""), failure.message, timeoutMs));
                    } catch (NetworkError error) {
                        request.addMarker(String.format(StringDecoder.decode("", ""), failure.message, timeoutMs));
                        throw error;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Declaring the result of sneakyThrow as thrown satisfies the compiler, even though
            // sneakyThrow itself always throws.
            throw sneakyThrow(thrown);
        }
    }

    public RetryingExecutor() {
    }

    // Rethrows checked errors such as NetworkError without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast performs no check at runtime, and T is inferred as
        // RuntimeException at the call site.
        throw (T) thrown;
    }

}
