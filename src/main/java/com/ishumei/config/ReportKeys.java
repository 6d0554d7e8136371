/*
 * Holds the key names used for error report JSON. Each is decoded once by StringDecoder when the
 * class loads and is then shared by every use.
 */
package com.ishumei.config;

import com.rentarel.strings.StringDecoder;

final class ReportKeys {
    static final String KEY_PARAMS = StringDecoder.decode("", "");
    static final String KEY_TOKEN = StringDecoder.decode("", "");
    static final String KEY_ORG_ID = StringDecoder.decode("", "");
    static final String KEY_TYPE = StringDecoder.decode("", "");
    static final String KEY_CONTENT = StringDecoder.decode("", "");
    static final String KEY_SOURCE = StringDecoder.decode("", "");
    static final String KEY_DETAIL = StringDecoder.decode("", "");
}
