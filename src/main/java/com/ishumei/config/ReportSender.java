/*
 * Queues one ErrorReportRequest that carries data to the option's report url and alternative url.
 * It does nothing when data is null or the settings are missing or invalid.
 */
package com.ishumei.config;

import com.ishumei.net.RequestQueue;
import com.ishumei.smantifraud.SmAntiFraud;

/**
 * Sends the data of a failed upload again, to the report url, while the settings are valid.
 */
final class ReportSender {

    static void send(String body, String data, ConfigSettings settings) {
        if (data == null || settings == null || !settings.isValid()) {
            return;
        }
        RequestQueue.getInstance().add(new ErrorReportRequest(ReportManager.getInstance(),
                SmAntiFraud.option.getReportUrl(), SmAntiFraud.option.getReportAltUrl(), data));
    }
}
