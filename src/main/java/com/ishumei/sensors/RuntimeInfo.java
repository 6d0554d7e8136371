/*
 * Gives the time since boot through elapsedRealtime, which keeps counting through deep sleep.
 */
package com.ishumei.sensors;

import android.os.SystemClock;

public final class RuntimeInfo {

    /** Milliseconds since boot. */
    public static Long getUptime() {
        return SystemClock.elapsedRealtime();
    }
}
