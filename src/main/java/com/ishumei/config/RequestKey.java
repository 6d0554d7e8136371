/*
 * Pairs two strings into a value key and builds the signed device request. Equality and hashing
 * use both strings, with nulls allowed. buildRequest gathers the organization, a device id, app
 * id, sensor data, package name and a list of items into one JSON object. It passes that object's
 * text to SMSDK.v3 together with the public key, organization and app id from the global options,
 * and returns what that call returns. If anything in that path throws, the method returns an error
 * report string instead, so callers always get a string back.
 */
package com.ishumei.config;

import android.text.TextUtils;

import com.ishumei.storage.AppContextHolder;
import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.dfp.SMSDK;
import com.ishumei.sensors.SensorInfo;
import com.ishumei.smantifraud.SmAntiFraud;
import com.rentarel.strings.StringDecoder;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestKey {
    private String second;

    private String first;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RequestKey compareKey = (RequestKey) obj;

        // TextUtils.equals treats two nulls as equal, so keys whose parts are null still compare
        // without throwing.
        return TextUtils.equals(this.first, compareKey.first)
                && TextUtils.equals(this.second, compareKey.second);
    }

    @Override
    public int hashCode() {
        // Null parts count as 0, which matches equals; for example, a key whose parts are both
        // null hashes to 0 * 31 + 0 = 0.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    public RequestKey(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + first + StringDecoder.decode("", "") + second
                + StringDecoder.decode("", "");
    }

    public static String buildRequest(Set<JSONObject> data, JSONObject configData, boolean enableTokenUploading) {
        try {
            JSONObject param = new JSONObject();
            param.put(com.ishumei.config.RequestKeys.KEY_ORGANIZATION, SmAntiFraud.option.getOrganization());
            DeviceIdManager.getInstance();
            String id = DeviceIdManager.getDeviceId();
            String serial;
            // An id with the expected prefix is sent as is; any other value is only sent when uploading is enabled
            if (!TextUtils.isEmpty(id)) {
                if (id.startsWith(StringDecoder.decode("", ""))) {
                    serial = "";
                } else {
                    serial = id;
                    id = "";
                }
            } else {
                id = "";
                serial = "";
            }
            // Reached both when no id was found and when a non-prefixed id was moved into serial.
            // The legacy id, then the fallback id, take priority, so serial is sent only when both
            // of those are empty too.
            if (TextUtils.isEmpty(id)) {
                id = DeviceIdManager.getInstance().getLegacyId();
                if (TextUtils.isEmpty(id)) {
                    id = DeviceIdManager.getInstance().getFallbackId();
                }
            }
            if (!TextUtils.isEmpty(id)) {
                param.put(com.ishumei.config.RequestKeys.KEY_DEVICE_ID, id);
            } else if (enableTokenUploading) {
                param.put(com.ishumei.config.RequestKeys.KEY_DEVICE_ID, serial);
            } else {
                param.put(com.ishumei.config.RequestKeys.KEY_DEVICE_ID, "");
            }
            // The set's members go into the array in the set's iteration order, and configData,
            // when present, is always appended last.
            JSONArray items = new JSONArray(data);
            if (configData != null) {
                items.put(configData);
            }
            param.put(com.ishumei.config.RequestKeys.KEY_APP_ID, SmAntiFraud.option.getAppId());
            param.put(com.ishumei.config.RequestKeys.KEY_SENSOR, SensorInfo.getSensorData());
            param.put(com.ishumei.config.RequestKeys.KEY_PACKAGE, AppContextHolder.packageName);
            param.put(com.ishumei.config.RequestKeys.KEY_ITEMS, items);
            return SMSDK.v3(AppContextHolder.context, param.toString(),
                    SmAntiFraud.option.getPublicKey(),
                    SmAntiFraud.option.getOrganization(),
                    SmAntiFraud.option.getAppId());
        } catch (Throwable t) {
            // Catching Throwable also covers failures in the option lookups and in SMSDK.v3, so no
            // exception escapes this method.
            return ReportBuilder.InstanceHolder.INSTANCE.buildReport(t);
        }
    }

    /**
     * Leaves both parts null, which makes equals and hashCode treat the key as the null pair.
     */
    public RequestKey() {}
}
