/*
 * Reads a gzip payload through GZIPInputStream in 1024-byte steps into a growing array and returns
 * all the unpacked bytes.
 */
package com.ishumei.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip-packed payload.
 */
public final class Unpacker {

    public static byte[] unpack(byte[] packed) throws IOException {
        // Bytes without a gzip header make this constructor throw before the try, so there is
        // nothing to close yet.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
