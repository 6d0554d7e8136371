/*
 * Wraps one JSONObject and fills it through typed setters. Each setter stores its value under a
 * key decoded at call time. getRecord hands out that same object rather than a copy, so setter
 * calls made later still change what an earlier caller holds.
 */
package com.ishumei.config;

import com.rentarel.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One snapshot of the device's state, as SystemInfoDetector collects it.
 */
final class DeviceInfoRecord {
    /**
     * Changed in place by every setter. The class takes no lock, so setters called on one record
     * from several threads are not coordinated.
     */
    private final JSONObject record = new JSONObject();

    void setTimestamp(long value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setSerial(int value) {
        put(StringDecoder.decode("", ""), value);
    }

    /**
     * Boxed parameter, like the other Integer and Long setters: passing null makes JSONObject.put
     * remove the key rather than store a null.
     */
    void setBatteryTemp(Integer value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setBatteryLevel(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setAvailableBytes(long value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setTotalBytes(long value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setRadioVersion(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setBatteryStatus(Integer value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setBatteryHealth(Integer value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setUptime(Long value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setThreadCount(Integer value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setDebugger(int value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setFilesDir(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setNativeHeap(Long value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setOsRelease(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setDisplayMetrics(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setIpAddress(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setDeviceId(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    void setExtra(String value) {
        put(StringDecoder.decode("", ""), value);
    }

    /**
     * Every setter goes through here. A JSONException is swallowed, so a key or value JSONObject
     * rejects leaves the record unchanged instead of failing the caller.
     */
    private void put(String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    JSONObject getRecord() {
        return record;
    }
}
