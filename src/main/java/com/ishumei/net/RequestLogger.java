/*
 * Writes debug and error lines to logcat under one decoded tag. error formats args with
 * String.format, so a mismatched format throws.
 */
package com.ishumei.net;

import android.util.Log;

import com.rentarel.strings.StringDecoder;

public final class RequestLogger {
    private static final String TAG = StringDecoder.decode("", "");

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable tr, String format, Object... args) {
        Log.e(TAG, String.format(format, args), tr);
    }
}
