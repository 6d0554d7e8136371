/*
 * Forms its url by appending eventId directly to the option's url, with no separator added. An
 * option url ending in "/up" with event id "7" gives ".../up7".
 */
package com.ishumei.config;

import com.ishumei.net.Result;
import com.ishumei.request.ReportEvent;
import com.ishumei.request.StatusRequest;
import com.ishumei.smantifraud.SmAntiFraud;

/**
 * The fingerprint upload: posted to the option's url, its reply parsed into a {@link ReportEvent}.
 */
final class UploadRequest extends StatusRequest {

    UploadRequest(ReportManager manager, String body, String eventId,
                  Result.Listener<ReportEvent> listener, Result.ResponseCallback errorListener) {
        super(SmAntiFraud.option.getUrl() + eventId, body, listener, errorListener);
    }
}
