/*
 * Turns a status response body into a ReportEvent. The body is parsed as JSON and a numeric code,
 * two strings and a nested object are read from it. An event whose message is empty is reported
 * instead as a NetworkError carrying that code.
 */
package com.ishumei.request;

import android.text.TextUtils;

import com.ishumei.net.NetworkError;
import com.ishumei.net.Response;
import com.ishumei.net.Result;
import com.rentarel.strings.StringDecoder;

import org.json.JSONObject;

public class StatusRequest extends BaseRequest<ReportEvent> {
    public StatusRequest(String url, String requestBody, Result.Listener<ReportEvent> listener, Result.ResponseCallback errorListener) {
        super(1, url, requestBody, null, listener, errorListener);
    }

    @Override
    public final Result<ReportEvent> parseNetworkResponse(Response response) {
        try {
            String responseBody = new String(response.body);
            JSONObject body = new JSONObject(responseBody);
            // A missing or non-numeric code field yields -1.
            int code = body.optInt(StringDecoder.decode("", ""), -1);
            ReportEvent event = new ReportEvent(code,
                    body.optString(StringDecoder.decode("", "")),
                    body.optString(StringDecoder.decode("", "")),
                    body.optJSONObject(StringDecoder.decode("", "")));
            // An empty message marks a failed reply even when the JSON parsed. Code 1902 also
            // clears the inherited cachedData.
            if (TextUtils.isEmpty(event.getMessage())) {
                if (code == 1902) {
                    cachedData = null;
                }
                return Result.of(new NetworkError(code));
            }
            return Result.of(event);
        } catch (Exception e) {
            // Any failure, including a body that is not JSON, ends as NetworkError -3, so this
            // method never throws to its caller.
            return Result.of(new NetworkError(-3));
        }
    }
}
