/*
 * Holds the JSON key names SettingsTokenRequest uses for its settings request body. Each key is
 * decoded once by StringDecoder, when the class is first loaded.
 */
package com.ishumei.config;

import com.rentarel.strings.StringDecoder;

final class ConfigKeys {
    static final String TOKEN = StringDecoder.decode("", "");
    static final String ACCOUNT = StringDecoder.decode("", "");
    static final String SECRET = StringDecoder.decode("", "");
    static final String SETTINGS = StringDecoder.decode("", "");
    static final String VERSION = StringDecoder.decode("", "");
    static final String DEVICE_ID = StringDecoder.decode("", "");
    static final String PLATFORM = StringDecoder.decode("", "");
    /**
     * The key under which the nested payload object sits in the request body.
     */
    static final String PAYLOAD = StringDecoder.decode("", "");
}
