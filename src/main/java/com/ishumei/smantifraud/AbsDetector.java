/*
 * Subclasses name their event and build a JSON snapshot. The shared counter hands out 0, 1, 2 in
 * turn under the instance lock, so concurrent callers never get the same number.
 */
package com.ishumei.smantifraud;

import org.json.JSONObject;

/**
 * A source of fingerprint data: each collection is numbered.
 */
public abstract class AbsDetector {
    private int serial;

    public abstract String getEventId();

    public abstract JSONObject collect();

    protected final synchronized int getAndIncrementSerial() {
        return serial++;
    }
}
