package com.ishumei.net;

import android.content.Context;

import com.ishumei.net.http.RetryingExecutor;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous request queue that dispatches {@link HttpRequest}s to a pool
 * of {@link RequestWorker} threads.
 */
public class RequestQueue {

    /**
     * Deprecated {@link RequestQueue} lifecycle callback; registered callbacks
     * are iterated on finish but not invoked.
     */
    @Deprecated
    public interface Callback<T> {
        void onDone();
    }

    /** internal callback set */
    private List<Callback> callbacks = new ArrayList<Callback>();

    /**
     * Callback interface for delivering {@link #cancel(Object)}-ing events.
     */
    public interface RequestFilter {
        boolean apply(HttpRequest<?> request);
    }

    /**
     * Listener for {@link HttpRequest} lifecycle events.
     */
    public interface RequestFinishedListener {
        /** Finished event notification */
        void onRequestFinished();
    }

    /**
     * Request status including newly added, processed, done or dropped at last.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestEvent {
        int EVENT_ADDED = 0;
        int EVENT_CACHE_HIT = 1;
        int EVENT_NETWORK_DONE = 2;
        int EVENT_PROCESSING = 3;
        int EVENT_PROCESS_END = 4;
        int EVENT_FINISHED = 5;
    }

    /** Used for generating monotonically-increasing sequence numbers for requests. */
    private AtomicInteger sequence = new AtomicInteger();

    /**
     * The set of all requests currently being processed by this RequestQueue. A Request
     * will be in this set if it has been {@link #add(HttpRequest)}ed to this queue and
     * has not finished yet.
     */
    private Set<HttpRequest<?>> activeRequests = new HashSet<HttpRequest<?>>();

    /**
     * The queue of requests that are actually going out to the network. */
    private PriorityBlockingQueue<HttpRequest<?>> requestQueue = new PriorityBlockingQueue<HttpRequest<?>>();

    /**
     * The set of listeners registered for request events.
     */
    private List<RequestFinishedListener> finishedListeners =
        new ArrayList<RequestFinishedListener>();

    /**
     * Default number of network dispatcher threads
     */
    private static final int DEFAULT_POOL_SIZE = 4;

    /** The network interface for processing requests. */
    private Call network;

    /** The worker set executing on top of the request queue. */
    private RequestWorker[] workers;

    /** Response delivery mechanism. */
    private ResponseDelivery delivery;

    /** The queue the SDK sends through. */
    private static RequestQueue instance;

    /** The last request event notified. */
    private int lastEvent;

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = RetryingExecutor.createDefault();
        }
        return instance;
    }

    public final int getLastEvent() {
        return lastEvent;
    }

    /**
     * Creates the worker set will be executed to process the
     * requests in the queue.
     *
     * @param network           A HTTP call implementation to use for dispatching requests.
     * @param poolSize          Number of worker threads to make for executing requests.
     * @param delivery          A delivery interface for posting responses and errors.
     */
    private RequestQueue(Call network, int poolSize,
            ResponseDelivery delivery) {
        this.network = network;
        this.workers = new RequestWorker[poolSize];
        this.delivery = delivery;
    }

    /**
     * Creates the worker set will be executed to process the
     * requests in the queue automatically.
     *
     * @param network  A HTTP call implementation to use for dispatching requests.
     * @param poolSize Not used; the default pool size is always taken.
     */
    private RequestQueue(Call network, int poolSize) {
        this(network, DEFAULT_POOL_SIZE, new DefaultDelivery());
    }

    /**
     * Creates the worker set will be executed to process the
     * requests in the queue automatically.
     *
     * @param network A HTTP call implementation to use for dispatching requests.
     */
    public RequestQueue(Call network) {
        this(network, DEFAULT_POOL_SIZE);
    }

    public RequestQueue() {
        this.workers = new RequestWorker[0];
    }

    /**
     * Loads a class by a resolved name, invokes its static single-String method for
     * a fixed set of keys and keeps every non-empty result.
     */
    public static HashMap<String, String> collectLookupValues() {
        HashMap<String, String> values = new HashMap<String, String>();
        try {
            Class<?> targetClass = Context.class.getClassLoader()
                    .loadClass(StringHelper.transform(StringDecoder.decode("", "")));
            Class<?>[] parameterTypes = {String.class};
            Method method = targetClass.getMethod(StringHelper.transform(StringDecoder.decode("", "")),
                    parameterTypes);
            method.setAccessible(true);
            List<String> keys = new ArrayList<String>();
            keys.add(StringHelper.transform(StringDecoder.decode("", "")));
            keys.add(StringHelper.transform(StringDecoder.decode("", "")));
            keys.add(StringHelper.transform(StringDecoder.decode("", "")));
            keys.add(StringHelper.transform(StringDecoder.decode("", "")));
            for (String key : keys) {
                String value = (String) method.invoke(targetClass, key);
                if (value != null && !value.isEmpty()) {
                    values.put(key, value);
                }
            }
        } catch (Exception e) {}
        return values;
    }

    private int nextSequence() {
        return sequence.incrementAndGet();
    }

    private ResponseDelivery getDelivery() {
        return delivery;
    }

    private static boolean isEnabled() {
        return true;
    }

    /**
     * Puts a request on the network queue.
     */
    private <T> void addToQueue(HttpRequest<T> request) {
        requestQueue.add(request);
    }

    /**
     * Adds a HTTP as soon as possible.
     */
    private <T> void enqueue(HttpRequest<T> request) {
        addToQueue(request);
    }

    /**
     * Adds a HTTP request to the network dispatcher queue to be
     * processed.
     *
     * @param request The request to service
     * @param <T>     Expected returning result type
     */
    public final <T> HttpRequest<T> add(HttpRequest<T> request) {
        // Tag the request as belonging to this queue and convey it to the network dispatchers.
        request.setQueue(this);
        synchronized (activeRequests) {
            activeRequests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(nextSequence());

        // Added new request
        request.addMarker(StringDecoder.decode("", ""));
        notifyEvent(request, RequestEvent.EVENT_ADDED);

        // Forward request to network dispatcher
        enqueue(request);

        return request;
    }

    /**
     * Registers a callback.
     *
     * @param <T>
     * @param callback
     *            to add
     */
    @Deprecated
    private <T> void addCallback(Callback<T> callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    /**
     * Unregisters a callback.
     */
    @Deprecated
    private <T> void removeCallback(Callback<T> callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Cancels all requests in this queue for which the given filter applies.
     * @param filter The filtering class that indicates requests to be canceled.
     */
    private void cancelMatching(RequestFilter filter) {
        synchronized (activeRequests) {
            for (HttpRequest<?> request : activeRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Cancels all requests in this queue with the given tag. Tag must be non-null
     * and equality is by identity.
     */
    private void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        cancelMatching(new RequestFilter() {
            @Override
            public boolean apply(HttpRequest<?> request) {
                return request.getTag() == tag;
            }
        });
    }

    /**
     * Event hook for {@link HttpRequest} status changes; the registered
     * listeners are iterated but not invoked.
     *
     * @param request Event source
     * @param event Current request status
     */
    final void notifyEvent(HttpRequest<?> request, @RequestEvent int event) {
        lastEvent = event;
        synchronized (finishedListeners) {
            for (RequestFinishedListener listener : finishedListeners) {
            }
        }
    }

    /**
     * The special case of {@link #notifyEvent(HttpRequest, int)}.
     */
    final <T> void finish(HttpRequest<T> request) {
        // Remove from the set of requests currently being processed.
        synchronized (activeRequests) {
            activeRequests.remove(request);
        }
        // Walk the registered callbacks without invoking them
        synchronized (callbacks) {
            for (Callback callback : callbacks) {
            }
        }
        // Report the finished status
        notifyEvent(request, RequestEvent.EVENT_FINISHED);
    }

    /**
     * Adds a listener for {@link HttpRequest request} events. More than
     * one listener can be added. Once added they
     * stay registered until explicitly removed.
     * @param listener The listener to add
     */
    private void addFinishedListener(RequestFinishedListener listener) {
        synchronized (finishedListeners) {
            finishedListeners.add(listener);
        }
    }

    /**
     * Removes a listener.
     * @param listener The listener to remove
     */
    private void removeFinishedListener(RequestFinishedListener listener) {
        synchronized (finishedListeners) {
            finishedListeners.remove(listener);
        }
    }

    /**
     * Stops any running workers, then creates and starts a new set of worker
     * threads so that any {@link HttpRequest} objects pushed into the queue
     * are performed.
     *
     * Call {@link #stopWorkers()} to avoid leaking threads.
     */
    public final synchronized void startWorkers() {
        stopWorkers(); // Make sure any currently running workers are stopped.
        // Create workers (and corresponding threads) up to the pool size.
        for (int i = 0; i < workers.length; i++) {
            RequestWorker worker = new RequestWorker(requestQueue, network, delivery);
            worker.setName(new StringBuilder(StringDecoder.decode("", "")).append(i + 1).toString());
            workers[i] = worker;
            worker.start();
        }
    }

    /**
     * Stops the worker threads of this queue; also called by
     * {@link #startWorkers()}.
     *
     * If no worker is running, this method has no effect.
     */
    public final void stopWorkers() {
        for (RequestWorker workerThread : workers) {
            if (workerThread != null) {
                workerThread.quit();
            }
        }
    }

}
