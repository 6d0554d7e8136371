package com.ishumei.device.id;

import com.ishumei.l111l11111I1l.l1111l111111Il.l111l1111lI1l;

/**
 * Reads the id a device maker's own service gives out.
 */
public abstract class DeviceIdReader extends l111l1111lI1l {

    public abstract String readId();

    @Override
    public final String l1111l111111Il() {
        return readId();
    }
}
