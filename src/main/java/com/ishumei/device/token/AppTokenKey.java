/*
 * Derives one token by hashing an organization string joined with the app's package name, and
 * returns that same token as both the key and the hash key of a PathProvider.
 */
package com.ishumei.device.token;

import android.content.Context;

import com.ishumei.storage.AppContextHolder;
import com.ishumei.util.HashUtil;
import com.rentarel.strings.StringDecoder;

public final class AppTokenKey extends PathProvider {
    private String token;

    public AppTokenKey(String organization) {
        Context context = AppContextHolder.context;
        // Without an application context the token stays null, so both getters return null.
        if (context == null) return;
        try {
            // Any exception from building or hashing the string also leaves the token null.
            this.token = HashUtil.hash(new StringBuilder().append(organization).append(StringDecoder.decode("", "")).append(context.getPackageName()).toString());
        } catch (Exception e) {
        }
    }

    @Override
    protected final String getKey() {
        return this.token;
    }

    @Override
    protected final String getHashKey() {
        return this.token;
    }
}
