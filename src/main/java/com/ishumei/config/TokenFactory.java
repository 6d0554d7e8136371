/*
 * A lazily created singleton whose createToken hashes the flags number joined with the device id,
 * or with nothing when withDeviceId is false. For example, flags 3 without the id hashes the text
 * "3".
 */
package com.ishumei.config;

import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.util.HashUtil;

/**
 * Makes the token a request carries: the flags and the device id, hashed.
 */
public final class TokenFactory {
    private static TokenFactory instance;

    public static synchronized TokenFactory getInstance() {
        if (instance == null) {
            instance = new TokenFactory();
        }
        return instance;
    }

    public String createToken(int flags, boolean withDeviceId) {
        return HashUtil.hash(flags + (withDeviceId ? DeviceIdManager.getDeviceId() : ""));
    }
}
