/*
 * A lazily created singleton that reads device data through the app context held in
 * AppContextHolder. getId and isDisabled both depend on that context being set first; until then
 * getId returns null. fetchId builds a JSON string from helpers in other packages. It always
 * includes the static fields and adds sensors and lookup values only when its arguments ask for
 * them.
 */
package com.ishumei.config;

import android.provider.Settings;

import com.ishumei.net.RequestQueue;
import com.ishumei.net.Response;
import com.ishumei.storage.AppContextHolder;
import com.ishumei.task.RecentItemQueue;
import com.rentarel.strings.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's own data a local device id is made from until the server issues one.
 */
public final class DeviceIdProvider {
    private static DeviceIdProvider instance;

    /**
     * Synchronized, so two threads calling it for the first time at once still get the same
     * instance.
     */
    public static synchronized DeviceIdProvider getInstance() {
        if (instance == null) {
            instance = new DeviceIdProvider();
        }
        return instance;
    }

    /** The system's id of this device, or null. */
    public String getId() {
        if (AppContextHolder.context == null) {
            return null;
        }
        // Reads Settings.Secure.ANDROID_ID through the content resolver. The system itself may
        // return null here, not only the context check above.
        return Settings.Secure.getString(AppContextHolder.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Nothing can be read before the SDK has the app's context. */
    public boolean isDisabled() {
        return AppContextHolder.context == null;
    }

    /**
     * The device's build fields, with its sensors when {@code mode} is 1 and its system
     * properties when {@code withProperties}.
     */
    public String fetchId(int mode, boolean withProperties) throws JSONException {
        JSONObject info = new JSONObject();
        info.put(StringDecoder.decode("", ""), new JSONObject(RecentItemQueue.collectStaticFields()));
        // Any mode other than exactly 1, such as 0 or 2, leaves the sensor list out.
        if (mode == 1) {
            info.put(StringDecoder.decode("", ""), new JSONArray(Response.listSensors()));
        }
        if (withProperties) {
            info.put(StringDecoder.decode("", ""), new JSONObject(RequestQueue.collectLookupValues()));
        }
        return info.toString();
    }
}
