/*
 * Holds the JSON key names for device requests. Each is decoded once by StringDecoder at class
 * load and shared by every use in the package.
 */
package com.ishumei.config;

import com.rentarel.strings.StringDecoder;

final class RequestKeys {
    static final String KEY_ORGANIZATION = StringDecoder.decode("", "");
    static final String KEY_DEVICE_ID = StringDecoder.decode("", "");
    static final String KEY_APP_ID = StringDecoder.decode("", "");
    static final String KEY_SENSOR = StringDecoder.decode("", "");
    static final String KEY_PACKAGE = StringDecoder.decode("", "");
    static final String KEY_ITEMS = StringDecoder.decode("", "");
}
