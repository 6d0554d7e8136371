/*
 * Counts application launches in SharedPreferences and caches the count in a static field, so only
 * the first successful call in a process increments and persists it.
 */
package com.ishumei.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentarel.strings.StringDecoder;

/**
 * 应用启动次数计数器, 进程生命周期内缓存
 */
public final class LaunchCounter {

    private static int sLaunchCount;

    public static int nextLaunchCount(Context context) {
        if (context == null) {
            return 0;
        }
        // Zero doubles as "not yet read", so after a failed read or write each later call tries
        // the increment again.
        if (sLaunchCount != 0) {
            return sLaunchCount;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
            int count = prefs.getInt(StringDecoder.decode("", ""), 0);
            count += 1;
            // apply() writes asynchronously, and the new count is cached and returned without
            // waiting for the write.
            prefs.edit().putInt(StringDecoder.decode("", ""), count).apply();
            sLaunchCount = count;
            return count;
        } catch (Exception ignored) {
            return 0;
        }
    }
}
