/*
 * Stand-in for Adjust SDK v4 (the attribution service; no 4.x is served here).
 * Only the members the app calls. onCreate issues an adid computed from the app and its app token and
 * keeps the config; a run hands an attribution to the app's listener with deliverAttribution, as the
 * service does once its server answers (on the main looper). Tracked events, ad revenues and session
 * callback parameters are recorded for a run to read.
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {

    public static final List<AdjustEvent> TRACKED_EVENTS = new CopyOnWriteArrayList<>();
    public static final List<AdjustAdRevenue> AD_REVENUES = new CopyOnWriteArrayList<>();
    public static final Map<String, String> SESSION_CALLBACK_PARAMETERS = new ConcurrentHashMap<>();

    private static volatile AdjustConfig config;
    private static volatile String adid;
    private static volatile boolean resumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        String seed = adjustConfig.context.getPackageName() + "/" + adjustConfig.appToken + "/" + adjustConfig.environment;
        // Real Adjust gets the adid from its server, and getAdid gives null until it arrives; here
        // it is set at onCreate and derived from package name, app token and environment, so the
        // same inputs always give the same adid.
        adid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        // Only recorded here; Adjust itself queues the event and sends it to its servers.
        TRACKED_EVENTS.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        AD_REVENUES.add(adRevenue);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        SESSION_CALLBACK_PARAMETERS.put(key, value);
    }

    /**
     * The service's attribution answer: stamps the adid issued at onCreate and hands the attribution to the
     * listener the app registered through onCreate's config, on the main looper. Returns false when no
     * listener was registered.
     */
    public static boolean deliverAttribution(AdjustAttribution attribution) {
        AdjustConfig current = config;
        if (current == null || current.onAttributionChangedListener == null) {
            return false;
        }
        attribution.adid = adid;
        OnAttributionChangedListener listener = current.onAttributionChangedListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(attribution));
        return true;
    }
}
