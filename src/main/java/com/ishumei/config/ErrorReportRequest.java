/*
 * Hands its url, body and alternative url to BaseRequest, reordering them to the superclass's url,
 * body, altUrl order.
 */
package com.ishumei.config;

import com.ishumei.request.BaseRequest;
import com.ishumei.request.ReportEvent;

/**
 * A report sent to the report url (or the alternative url given); its reply is not read.
 */
final class ErrorReportRequest extends BaseRequest<ReportEvent> {

    ErrorReportRequest(ReportManager manager, String url, String altUrl, String body) {
        super(url, body, altUrl);
    }
}
