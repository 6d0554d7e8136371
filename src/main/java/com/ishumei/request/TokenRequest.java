/*
 * Parses a token response into a TokenResult only when the body holds a nested JSON object that
 * contains a required key. Otherwise, or when the body is not valid JSON, the result is a
 * NetworkError with code -4 and a decoded message.
 */
package com.ishumei.request;

import com.ishumei.net.NetworkError;
import com.ishumei.net.Response;
import com.ishumei.net.Result;
import com.rentarel.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends BaseRequest<TokenResult> {
    public TokenRequest(String url, String requestBody, Result.Listener<TokenResult> listener, Result.ResponseCallback errorListener) {
        super(1, url, requestBody, null, listener, errorListener);
    }

    @Override
    public final Result<TokenResult> parseNetworkResponse(Response response) {
        String responseBody = new String(response.body);
        try {
            JSONObject body = new JSONObject(responseBody);
            JSONObject detail = body.optJSONObject(StringDecoder.decode("", ""));
            // Only this presence check decides success. The top-level code and message are
            // optional and default to -1 and an empty string.
            if (detail != null && detail.has(StringDecoder.decode("", ""))) {
                int code = body.optInt(StringDecoder.decode("", ""), -1);
                String message = body.optString(StringDecoder.decode("", ""), "");

                TokenResult result = new TokenResult(code, message, detail);
                return Result.of(result);
            }
        } catch (JSONException e) {
            //ignore
        }

        // A malformed body and a missing field both end here with the same -4 error.
        return Result.of(new NetworkError(StringDecoder.decode("", ""), -4));
    }
}
