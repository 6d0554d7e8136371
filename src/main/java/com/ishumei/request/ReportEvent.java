/*
 * Holds the server's answer to an upload, reading the window, the count and the device id from the
 * detail object under keys the decoder yields.
 */
package com.ishumei.request;

import com.rentarel.strings.StringDecoder;

import org.json.JSONObject;

/**
 * The server's reply to an upload: the device id it issued and the limits for further reports.
 */
public final class ReportEvent {
    public final int code;
    private final String message;
    public final String requestId;
    private final String deviceId;
    /** The report window in minutes: the first limit that ReportManager hands RequestLimiter.setLimits. */
    public int windowMinutes;
    /** The most reports in one window: the second limit that ReportManager hands RequestLimiter.setLimits. */
    public int maxCount;

    public ReportEvent(int code, String message, String requestId, JSONObject detail) {
        this.code = code;
        this.message = message;
        this.requestId = requestId;
        // Without detail, both limits stay 0 and the device id is null. With detail, a missing key
        // gives 0 or an empty string, as optInt and optString do.
        if (detail != null) {
            windowMinutes = detail.optInt(StringDecoder.decode("", ""));
            maxCount = detail.optInt(StringDecoder.decode("", ""));
            deviceId = detail.optString(StringDecoder.decode("", ""));
        } else {
            deviceId = null;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
