/*
 * Collects the latest readings from the device's default accelerometer, magnetic field sensor and
 * gyroscope into a static map that holds one value map per sensor. start must run first: it gets
 * the SensorManager from the context, seeds a zeroed entry for each sensor, then registers one
 * shared listener for each sensor the device provides, at UI delay. The listener overwrites three
 * values per event, getSensorValues returns a copy of the outer map, and stopListening unregisters
 * the listener from each recorded sensor. All state is static and shared by every caller.
 */
package com.ishumei.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.rentarel.strings.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SensorCollector {
    /**
     * Set by start; while it is null, stopListening does nothing.
     */
    private static SensorManager sensorManager = null;
    private static final String accelerometerKey = StringDecoder.decode("", "");
    private static final String magnetometerKey = StringDecoder.decode("", "");
    private static final String gyroscopeKey = StringDecoder.decode("", "");
    /**
     * Maps each sensor key to its own map of three floats; start fills it, the listener writes
     * into it and getSensorValues copies it.
     */
    private static final Map<String, Map<String, Float>> sensorValues = new HashMap<>(5);
    /**
     * Holds only the sensors the device actually provides, so registration and unregistration loop
     * over the same list.
     */
    private static final List<Sensor> registeredSensors = new ArrayList<>(3);

    // Stores the latest three axis values of each sensor type; keys are decoded on every event.
    private static SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            // Each event writes values[0], values[1] and values[2] into the matching inner map,
            // since these three sensor types report one value per axis.
            Sensor sensor = event.sensor;
            try {
                switch(sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[0]);
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[1]);
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[2]);
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[0]);
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[1]);
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[2]);
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[0]);
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[1]);
                        sensorValues.get(StringDecoder.decode("", "")).put(StringDecoder.decode("", ""), event.values[2]);
                }

            } catch (Exception ignored) {
            }
        }
    };

    public static void start(Context context) {
        if (context == null) return;
        // If the service lookup yields null, nothing is seeded or registered.
        sensorManager = (SensorManager)context.getSystemService(StringDecoder.decode("", ""));
        if (sensorManager == null) return;
        // Seeding before registration ensures an inner map exists under each key before any event
        // can arrive.
        sensorValues.put(accelerometerKey, createEmptyValues());
        sensorValues.put(magnetometerKey, createEmptyValues());
        sensorValues.put(gyroscopeKey, createEmptyValues());
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (accelerometer != null) {
            registeredSensors.add(accelerometer);
        }

        if (magnetometer != null) {
            registeredSensors.add(magnetometer);
        }

        if (gyroscope != null) {
            registeredSensors.add(gyroscope);
        }

        // An exception on one sensor ends the loop, so later sensors stay unregistered and no
        // error is reported.
        try {
            for (Sensor sensor : registeredSensors) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } catch (Exception ignore) {
        }

    }

    public static void stopListening() {
        try {
            if (sensorManager != null) {
                for (Sensor sensor : registeredSensors) {
                    sensorManager.unregisterListener(sensorListener, sensor);
                }
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Each call builds a new map, so the three sensors never share value storage, and every entry
     * reads 0.0 until a reading arrives.
     */
    private static Map<String, Float> createEmptyValues() {
        Map<String, Float> values = new HashMap<>(5);
        Float defaultFloat = 0.0F;
        values.put(StringDecoder.decode("", ""), defaultFloat);
        values.put(StringDecoder.decode("", ""), defaultFloat);
        values.put(StringDecoder.decode("", ""), defaultFloat);
        return values;
    }

    /**
     * Only the outer map is copied; the inner maps are the same objects the listener writes to, so
     * values read later can reflect newer events. Before start, the result is empty.
     */
    public static Map<String, Map<String, Float>> getSensorValues() {
        return new HashMap<>(sensorValues);
    }
}
