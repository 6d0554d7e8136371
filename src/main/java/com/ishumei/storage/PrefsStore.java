/*
 * Process-wide singleton over one preferences file that hands out an increasing sequence number
 * and stores int values under caller-chosen keys. Once loaded, the sequence lives in memory and is
 * written back after each increment, so numbering continues across restarts. Without preferences,
 * reads return 0 or null and writes do nothing.
 */
package com.ishumei.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

/**
 * 公共的SharedPreferences存储操作类
 * 可自定义保存的key
 */
public final class PrefsStore {

    /**
     * The file name is also used as the key under which the sequence string is stored.
     */
    private static final String PREFS_NAME = StringHelper.decodeKey(StringDecoder.decode("", ""));
    private static PrefsStore instance = null;
    private int counter = 0;
    private SharedPreferences prefs;

    /**
     * AppContextHolder.context must be set before the first getInstance call. Otherwise prefs
     * stays null for the rest of the process, because the instance is cached.
     */
    private PrefsStore() {
        if (AppContextHolder.context != null) {
            prefs = AppContextHolder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private String readCounterString() {
        try {
            if (prefs == null) {
                return null;
            }
            return prefs.getString(PREFS_NAME, null);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final int readInt(String key) {
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    /**
     * 返回自增后的计数值字符串
     */
    public final synchronized String nextSequence() {
        // A counter of 0 means the stored value has not been loaded yet. A missing or unparsable
        // stored string leaves it at 0, so the first result is "1". For example, a stored "41"
        // loads 41, and then "42" is saved and returned.
        if (counter == 0) {
            String cached = readCounterString();
            if (!StringHelper.isEmpty(cached)) {
                try {
                    counter = Integer.parseInt(cached);
                } catch (Exception ignored) {
                }
            }
        }
        counter += 1;
        String next = counter + "";
        try {
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREFS_NAME, next);
                editor.apply();
            }
        } catch (Exception ignored) {
        }
        // Returns the string just saved, even if the write failed.
        return counter + "";
    }

    /**
     * 获取存储类实例
     *
     * @return 存储类实例
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * Writes under the same key as the sequence, so it replaces the stored counter.
     */
    private void saveValue(String value) {
        try {
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_NAME, value);
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * SharedPreferences写int值
     * @param key
     *        对应key
     * @param value
     *        对应value
     */
    public final void writeInt(String key, int value) {
          // Without preferences the value is dropped, and readInt then returns 0 for any key.
          if (prefs == null) {
                return;
            }
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                editor.apply();
            } catch (Throwable throwable) {

            }
    }

}
