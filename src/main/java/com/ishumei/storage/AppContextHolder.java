/*
 * Plain static slots with no locking. Each is null until written, so readers must run after
 * SmAntiFraud.create.
 */
package com.ishumei.storage;

import android.content.Context;

/**
 * What the SDK keeps of the app for its lifetime: set by SmAntiFraud.create, and the device id once issued.
 */
public final class AppContextHolder {
    public static Context context;
    public static String packageName;
    public static String deviceId;
}
