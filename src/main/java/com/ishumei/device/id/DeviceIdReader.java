/*
 * Adapts maker-specific readers to IdSource. getId is final and only forwards to readId, so
 * subclasses supply readId instead.
 */
package com.ishumei.device.id;

import com.ishumei.l111l11111I1l.l1111l111111Il.IdSource;

/**
 * Reads the id a device maker's own service gives out.
 */
public abstract class DeviceIdReader extends IdSource {

    public abstract String readId();

    @Override
    public final String getId() {
        return readId();
    }
}
