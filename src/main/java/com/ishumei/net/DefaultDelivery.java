/*
 * Posts every result to the main looper, so listeners and error callbacks always run on the main
 * thread. Errors travel the same path, wrapped in a failed Result.
 */
package com.ishumei.net;

import android.os.Handler;
import android.os.Looper;

import com.rentarel.strings.StringDecoder;

/**
 * Hands replies and errors to the request's listener and error callback on the main thread.
 */
public class DefaultDelivery implements ResponseDelivery {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void postResponse(final HttpRequest<?> request, final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(request, result);
            }
        });
    }

    @Override
    public void postError(HttpRequest<?> request, NetworkError error) {
        postResponse(request, Result.of(error));
    }

    @SuppressWarnings("unchecked")
    private static void deliver(HttpRequest request, Result result) {
        if (!request.isCanceled()) {
            if (result.isSuccess()) {
                request.listener.onSuccess(result.value);
            } else {
                request.errorCallback.onError(result.error);
            }
        }
        // Logs the marker and calls queue.finish when a queue is attached.
        request.markFinished(StringDecoder.decode("", ""));
    }
}
