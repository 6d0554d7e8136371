/*
 * Each getter asks the system anew for the sticky battery broadcast and reads one int extra, so
 * the four values may come from different broadcasts.
 */
package com.ishumei.sensors;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ishumei.storage.AppContextHolder;

/**
 * Reads the battery from the system's last battery broadcast; null when there is none.
 */
public final class BatteryMonitor {

    private static Integer read(String extra) {
        try {
            // A null receiver registers nothing and only returns the last sticky broadcast. A
            // context not yet set by SmAntiFraud.create fails here and yields null.
            Intent battery = AppContextHolder.context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            return battery == null || !battery.hasExtra(extra) ? null : battery.getIntExtra(extra, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The temperature is in tenths of a degree Celsius, so 315 means 31.5.
     */
    public static Integer getBatteryTemp() {
        return read(BatteryManager.EXTRA_TEMPERATURE);
    }

    public static Integer getBatteryLevel() {
        return read(BatteryManager.EXTRA_LEVEL);
    }

    public static Integer getBatteryHealth() {
        return read(BatteryManager.EXTRA_HEALTH);
    }

    public static Integer getBatteryStatus() {
        return read(BatteryManager.EXTRA_STATUS);
    }
}
