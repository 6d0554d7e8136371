/*
 * Gives the JVM's os.name and os.version properties, and wraps SensorCollector's latest values in
 * a new JSONObject.
 */
package com.ishumei.sensors;

import org.json.JSONObject;

public final class SensorInfo {

    public static String getOsName() {
        return System.getProperty("os.name");
    }

    public static String getOsVersion() {
        return System.getProperty("os.version");
    }

    /** The latest motion sensor values SensorCollector has seen. */
    public static Object getSensorData() {
        return new JSONObject(SensorCollector.getSensorValues());
    }
}
