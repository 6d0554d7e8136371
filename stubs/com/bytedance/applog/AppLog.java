/*
 * Stand-in for ByteDance AppLog (the analytics service, served from no registry here).
 * Only the members the app calls. It issues device / install / session ids computed from the app and
 * its AppLog app id at init, and tells the registered IDataObservers on the main looper, as the service
 * does once its server answers. It keeps the profile and the A/B values it is given (a run sets A/B values
 * with putAbConfig) and records every onEventV3 call in EVENTS, for a run to read.
 */
package com.bytedance.applog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {

    /** One onEventV3 call. */
    public static final class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> abConfig = new ConcurrentHashMap<>();
    private static final JSONObject profile = new JSONObject();
    private static volatile String did;
    private static volatile String iid;
    private static volatile String ssid;
    private static volatile String userUniqueId = "";

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
        String seed = context.getPackageName() + "/" + config.getAid() + "/" + config.getChannel();
        String oldDid = did;
        String oldIid = iid;
        String oldSsid = ssid;
        // The SDK gets these ids from its server. Here did and ssid hash only the seed, so they
        // repeat for the same package, aid and channel, while iid adds the clock and changes on
        // each init.
        did = idOf("did:" + seed);
        iid = idOf("iid:" + seed + "/" + System.currentTimeMillis());
        ssid = idOf("ssid:" + seed);
        final String newDid = did;
        final String newIid = iid;
        final String newSsid = ssid;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IDataObserver observer : observers) {
                observer.onIdLoaded(newDid, newIid, newSsid);
                observer.onRemoteIdGet(!newDid.equals(oldDid), oldDid, newDid, oldIid == null ? "" : oldIid,
                        newIid, oldSsid == null ? "" : oldSsid, newSsid);
                if (config.isAbEnable()) {
                    observer.onRemoteAbConfigGet(!abConfig.isEmpty(), new JSONObject(abConfig));
                }
            }
        });
    }

    private static String idOf(String seed) {
        // digits only, as the service's device ids are
        return Long.toString(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
    }

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static void onEventV3(String event, JSONObject params) {
        // Nothing is sent here, whereas the SDK queues the event for upload.
        EVENTS.add(new Event(event, params));
    }

    public static void onEventV3(String event, Bundle params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    json.put(key, params.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        EVENTS.add(new Event(event, json));
    }

    public static void profileSet(JSONObject params) {
        synchronized (profile) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Kept only in this process, whereas the SDK also reports the profile to its
                    // server.
                    profile.put(key, params.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /** The profile as set so far (for a run to read). */
    public static JSONObject getProfile() {
        synchronized (profile) {
            try {
                return new JSONObject(profile.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getSsid() {
        return ssid;
    }

    public static String getUserUniqueID() {
        // Always empty in this stub, which never sets it; the SDK returns the id given to
        // setUserUniqueID.
        return userUniqueId;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAbConfig(String key, T defaultValue) {
        Object value = abConfig.get(key);
        return value != null ? (T) value : defaultValue;
    }

    /** A/B value the service hands out (a run chooses them; null takes it back). */
    public static void putAbConfig(String key, Object value) {
        if (value == null) {
            abConfig.remove(key);
        } else {
            abConfig.put(key, value);
        }
    }
}
