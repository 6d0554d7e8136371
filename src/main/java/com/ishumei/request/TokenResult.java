/*
 * Plain holder of a token reply's code, message and detail; detail is kept by reference and may be
 * null.
 */
package com.ishumei.request;

import org.json.JSONObject;

/**
 * The server's reply to a token request.
 */
public final class TokenResult {
    public final int code;
    public final String message;
    public final JSONObject detail;

    public TokenResult(int code, String message, JSONObject detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
