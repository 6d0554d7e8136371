/*
 * Stand-in for Google Play services' advertising id client, which needs the Play services app on the device.
 * The device's advertising id is made once per process (this host is the device) and handed to every caller;
 * limit-ad-tracking is off, so the id is always given.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Works on any thread, whereas Play services throws if called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(DEVICE_ID);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
