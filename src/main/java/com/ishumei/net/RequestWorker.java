package com.ishumei.net;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rentarel.strings.StringDecoder;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing network dispatch from a queue of requests.
 * Requests added to the specified queue are processed from the network via a
 * specified {@link Call} implementation and written back to the requester. If any exception
 * occurs, an error is posted back to the requester.
 */
public final class RequestWorker extends Thread {
    /** The queue of requests to service. */
    private final BlockingQueue<HttpRequest<?>> queue;
    /** The network interface for processing requests. */
    private final Call network;
    /** The response delivery mechanism for posting responses and errors. */
    private final ResponseDelivery delivery;
    /** Used for telling us to die. */
    private volatile boolean quitting = false;

    /**
     * Creates a new network dispatcher thread which takes requests from the
     * specified queue, uses the given {@link Call} as the
     * network interface for processing requests and the given
     * {@link ResponseDelivery} for delivering parsed responses.
     */
    public RequestWorker(BlockingQueue<HttpRequest<?>> queue, Call network,
            ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
    }

    /**
     * Forces this dispatcher to quit immediately.
     */
    public void quit() {
        quitting = true;
        this.interrupt();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void tagTraffic(HttpRequest<?> request) {
        TrafficStats.setThreadStatsTag(request.getTrafficTag());
    }

    private void takeAndProcess() throws InterruptedException {
        HttpRequest<?> request = queue.take();
        processRequest(request);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        for(;;) {
            try {
                takeAndProcess();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quitting) {
                    Thread.currentThread().interrupt();
                    return;
                }
                RequestLogger.debug(StringDecoder.decode("", ""));
            }
        }
    }

    private void processRequest(HttpRequest<?> request) {
        SystemClock.elapsedRealtime();
        request.setEvent(RequestQueue.RequestEvent.EVENT_PROCESSING);

        try {
            // Prepare request
            request.addMarker(StringDecoder.decode("", ""));

            if (request.isCanceled()) {
                request.markFinished(StringDecoder.decode("", ""));
                return;
            }

            // Tag the request's traffic
            TrafficStats.setThreadStatsTag(request.getTrafficTag());

            // Perform the network request.
            Result result = network.execute(request);
            request.addMarker(StringDecoder.decode("", ""));

            request.markProcessed();
            delivery.postResponse(request, result);
        } catch (NetworkError networkError) {
            delivery.postError(request, networkError);
        } catch (Exception e) {
            RequestLogger.error(e, StringDecoder.decode("", ""), e.toString());
            NetworkError error;
            if (e instanceof IllegalArgumentException && TextUtils.equals(e.getMessage(),
                    StringDecoder.decode("", ""))) {
                error = new NetworkError(StringDecoder.decode("", ""), -3);
            } else error = new NetworkError(e, -4);
            delivery.postError(request, error);
        } finally {
            request.setEvent(RequestQueue.RequestEvent.EVENT_PROCESS_END);
        }
    }
}
