/*
 * A synchronized pool of byte arrays. getBuf hands out the first stored buffer at least as long as
 * requested, or a new one if none fits. returnBuf keeps a buffer only while the pool's total stays
 * within the limit.
 */
package com.ishumei.net.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps read buffers for reuse, up to {@code sizeLimit} bytes in all.
 */
public class ByteArrayPool {
    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private final int sizeLimit;
    private int size;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuf(int length) {
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            // First fit, not best fit: asking for 100 bytes may return a 4096-byte buffer stored
            // earlier, so callers must use only the length they asked for.
            if (buf.length >= length) {
                size -= buf.length;
                buffers.remove(i);
                return buf;
            }
        }
        return new byte[length];
    }

    public synchronized void returnBuf(byte[] buf) {
        // A buffer that would push the total past sizeLimit is not kept, and a null buffer is
        // ignored.
        if (buf != null && size + buf.length <= sizeLimit) {
            buffers.add(buf);
            size += buf.length;
        }
    }
}
