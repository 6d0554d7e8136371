/*
 * Reads a whole HTTP reply body into one array, borrowing a read buffer from a ByteArrayPool and
 * giving it back afterwards, and holds Failure, which pairs a failed attempt's message with its
 * NetworkError.
 */
package com.ishumei.net.http;

import com.ishumei.net.NetworkError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HttpUtils {

    /** Reads the whole reply body; {@code contentLength} (or -1) sizes the buffer. */
    public static byte[] readResponseBytes(InputStream in, int contentLength, ByteArrayPool pool) throws IOException {
        // When the length is unknown (-1) or zero, the array starts at 256 bytes and grows as
        // needed; a length of 5000 sizes it once.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 256);
        byte[] buffer = pool.getBuf(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // The stream is closed and the pooled buffer returned even when a read throws, so the
            // caller must not read the stream again.
            in.close();
            pool.returnBuf(buffer);
        }
    }

    /** Why an attempt failed, before the retry policy decides on it. */
    static final class Failure {
        final String message;
        final NetworkError error;

        Failure(String message, NetworkError error, byte unused) {
            this.message = message;
            this.error = error;
        }
    }
}
