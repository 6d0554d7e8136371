/*
 * An exception carrying an int code. It can be built from a code alone, with a cause, or with a
 * message.
 */
package com.ishumei.net;

/**
 * A failed request; {@link #code} tells why (negative codes come from the client side).
 */
public class NetworkError extends Exception {
    /**
     * Public and mutable, so code holding the error can change the code after creation.
     */
    public int code;

    public NetworkError(int code) {
        this.code = code;
    }

    public NetworkError(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public NetworkError(String message, int code) {
        super(message);
        this.code = code;
    }
}
