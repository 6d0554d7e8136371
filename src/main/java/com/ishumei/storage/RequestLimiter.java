/*
 * Batches events by time and count using values kept in a preferences file. Each tryAcquire call
 * records a timestamp and returns false until the stored window has elapsed or the stored cap is
 * reached. At that point it resets the window, moves the recorded timestamps into memory and
 * returns true. drainTimestamps then hands those timestamps out once, and setLimits stores the
 * window length and cap. All public instance methods are synchronized on the singleton.
 */
package com.ishumei.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 请求次数限制器, 基于SharedPreferences的时间戳窗口
 */
public final class RequestLimiter {

    private static final String PREFS_NAME = StringHelper.decodeKey(StringDecoder.decode("", ""));
    private static final String KEY_LAST_TIME = StringHelper.decodeKey(StringDecoder.decode("", ""));
    private static final String KEY_WINDOW_MINUTES = StringHelper.decodeKey(StringDecoder.decode("", ""));
    private static final String KEY_MAX_COUNT = StringHelper.decodeKey(StringDecoder.decode("", ""));
    private static final String KEY_TIMESTAMPS = StringHelper.decodeKey(StringDecoder.decode("", ""));
    /**
     * Upper bounds applied to the stored limits when read: a window of at most 2880 minutes (48
     * hours) and a cap of at most 100 timestamps.
     */
    private static final int MAX_WINDOW_MINUTES = 2880;
    private static final int MAX_REQUESTS = 100;

    private static RequestLimiter instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private List<String> cachedTimestamps = null;

    private RequestLimiter() {
        try {
            if (AppContextHolder.context != null) {
                prefs = AppContextHolder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                editor = prefs.edit();
            }
        } catch (Throwable ignored) {
        }
    }

    public static synchronized RequestLimiter getInstance() {
        if (instance == null) {
            instance = new RequestLimiter();
        }
        return instance;
    }

    /**
     * Copies the stored set, because the set returned by getStringSet must not be modified. Two
     * calls within the same millisecond collapse into one entry.
     */
    private void saveTimestamp() {
        Set<String> stringSet = new HashSet<>(prefs.getStringSet(KEY_TIMESTAMPS, new HashSet<String>()));
        stringSet.add(String.valueOf(System.currentTimeMillis()));
        editor.putStringSet(KEY_TIMESTAMPS, stringSet);
        editor.apply();
    }

    /**
     * Moves every recorded timestamp into cachedTimestamps, replacing any that were not drained.
     * It then restarts the window at the current time and empties the stored set.
     */
    private void resetWindow() {
        Set<String> ts = prefs.getStringSet(KEY_TIMESTAMPS, new HashSet<String>());
        cachedTimestamps = new ArrayList<>(ts);
        editor.putLong(KEY_LAST_TIME, System.currentTimeMillis());
        editor.putStringSet(KEY_TIMESTAMPS, new HashSet<String>());
        editor.apply();
    }

    public final synchronized List<String> drainTimestamps() {
        List<String> timestamps = new ArrayList<>();
        // Returns a new list each time. After one drain the cache is null, so a second call with
        // no reset in between gets an empty list.
        if (cachedTimestamps == null) {
            return timestamps;
        }
        timestamps.addAll(cachedTimestamps);
        cachedTimestamps = null;
        return timestamps;
    }

    public final synchronized boolean tryAcquire() {
        try {
            // Without preferences every call returns true and nothing is recorded.
            if (prefs == null || editor == null) {
                return true;
            }
            int windowMinutes = prefs.getInt(KEY_WINDOW_MINUTES, 0);
            int windowMinutesNow = windowMinutes > MAX_WINDOW_MINUTES ? MAX_WINDOW_MINUTES : windowMinutes;
            // A window of 0, meaning never set, makes every call reset and return true, so nothing
            // accumulates until setLimits runs.
            if (windowMinutesNow == 0) {
                resetWindow();
                return true;
            }
            long lastTime = prefs.getLong(KEY_LAST_TIME, 0L);
            // For example, a 5-minute window is 300000 ms, and any larger gap since the last
            // reset, including a backward clock jump because of abs, triggers a reset. With no
            // stored reset time, lastTime is 0, so the first call always resets.
            if ((windowMinutesNow * 60000L) < Math.abs(System.currentTimeMillis() - lastTime)) {
                resetWindow();
                return true;
            }
            int maxCount = prefs.getInt(KEY_MAX_COUNT, 0);
            int maxCountNow = maxCount > MAX_REQUESTS ? MAX_REQUESTS : maxCount;
            Set<String> stringSet = prefs.getStringSet(KEY_TIMESTAMPS, new HashSet<String>());
            // A cap of 0 resets on every call. With a cap of 3, the first three calls in a window
            // record timestamps and return false, and the fourth resets and returns true.
            if (stringSet.size() >= maxCountNow) {
                resetWindow();
                return true;
            }
            saveTimestamp();
            return false;
        } catch (Throwable ignored) {
            // Any error still counts as a reset, and a failing reset is ignored, so the method
            // always returns an answer.
            try {
                resetWindow();
            } catch (Throwable t) {
            }
            return true;
        }
    }

    public final synchronized void setLimits(int windowMinutes, int maxCount) {
        if (editor == null) {
            return;
        }
        // Zero or negative arguments keep the earlier stored limit. Values above the bounds are
        // stored as given and clamped only when read.
        if (windowMinutes > 0) {
            editor.putInt(KEY_WINDOW_MINUTES, windowMinutes);
        }
        if (maxCount > 0) {
            editor.putInt(KEY_MAX_COUNT, maxCount);
        }
        editor.apply();
    }
}
