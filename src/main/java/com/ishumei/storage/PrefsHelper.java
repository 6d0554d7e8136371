/*
 * Reads and writes one string value under a fixed key in a private preferences file. Both the file
 * name and the key are decoded once, when the class loads.
 */
package com.ishumei.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

/**
 * SharedPreferences 读写封装
 */
public final class PrefsHelper {

    private static final String PREFS_NAME = StringHelper.decodeKey(StringDecoder.decode("", ""));
    private static final String KEY_VALUE = StringHelper.decodeKey(StringDecoder.decode("", ""));

    public static String getStoredValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing has been stored yet. The context must be non-null because it
        // is used without a check.
        return prefs.getString(KEY_VALUE, null);
    }

    public static void setStoredValue(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Storing null through putString removes the key, so a later read returns null again.
        editor.putString(KEY_VALUE, value);
        editor.apply();
    }
}
