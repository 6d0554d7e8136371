/*
 * Keeps the status and the body array as given, without copying, so a change to the array shows
 * through getBody.
 */
package com.ishumei.storage;

/**
 * A raw reply: its HTTP status and body.
 */
public final class NetworkResponse {
    private final int statusCode;
    private final byte[] body;

    public NetworkResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }
}
