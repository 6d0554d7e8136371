/*
 * Builds the parameter object of an error report, one setter per field. Each setter puts a string
 * under a key decoded at call time. toJson returns the live object, so calling a setter after
 * toJson still changes what the earlier caller holds.
 */
package com.ishumei.config;

import com.rentarel.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of an error report.
 */
public final class ReportParams {
    private final JSONObject params = new JSONObject();

    public void setAppKey(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setChannel(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setPlatform(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setOsName(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setOsVersion(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setRelease(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setModel(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setAccessKey(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setOrgId(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setExternalId(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setPrimaryId(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    public void setQueryId(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    /**
     * The trace goes in as one string. Nothing here shortens it, so its full length enters the
     * report.
     */
    public void setStackTrace(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    /**
     * A null value removes any earlier entry for that key, because JSONObject.put drops keys
     * mapped to null. A JSONException is swallowed, so no setter ever throws.
     */
    private void put(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject toJson() {
        return params;
    }
}
