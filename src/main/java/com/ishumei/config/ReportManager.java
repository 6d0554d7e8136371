/*
 * Keeps a single lazily created manager that queues upload requests and error reports on the
 * shared RequestQueue and listens for their results. On success it applies the server's rate
 * limits and device id. On failure it resends the body through ReportSender unless the code is
 * 1902, passes an error code to the server-id callback and clears pendingData.
 */
package com.ishumei.config;

import android.util.Log;

import com.ishumei.net.HttpRequest;
import com.ishumei.net.NetworkError;
import com.ishumei.net.Result;
import com.ishumei.net.RetryPolicy;
import com.ishumei.request.ReportEvent;
import com.ishumei.net.RequestQueue;
import com.ishumei.smantifraud.SmAntiFraud;
import com.ishumei.storage.RequestLimiter;
import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.util.StringHelper;
import com.rentarel.strings.StringDecoder;

public class ReportManager implements Result.Listener<ReportEvent> {
    static final String TAG = StringDecoder.decode("", "");
    String pendingData;
    private static ReportManager instance;

    private ReportManager() {
    }

    /**
     * Synchronized, so concurrent first calls cannot create two managers.
     */
    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * Example: valid settings with the token flag enabled give flags 3, and invalid settings with
     * it disabled give 0. SmAntiFraud.option must be non-null, or a NullPointerException is
     * thrown.
     */
    private static String buildToken() throws Exception {
        ConfigSettings settings = ConfigManager.getInstance().getSettings();
        int flags = 0;
        // bit 2 is set when there are no settings or the settings are valid
        if (settings == null || settings.isValid()) {
            flags |= 2;
        }
        if (SmAntiFraud.option.isTokenFlagEnabled()) {
            flags |= 1;
        }

        return TokenFactory.getInstance().createToken(flags, false);
    }

    @Override
    public void onSuccess(ReportEvent event) {
        Log.i(TAG, StringHelper.decode(StringDecoder.decode("", "")));
        // The limiter takes its window and maximum count from the server response on each success.
        RequestLimiter.getInstance().setLimits(event.windowMinutes, event.maxCount);
        DeviceIdManager.getInstance().setDeviceId(event.getDeviceId(), true);
        RequestQueue.getInstance().getLastEvent();
    }

    private void onRequestError(NetworkError error, String body) {
        int result = error.code;
        // Code 1902 is the only failure that skips the resend through ReportSender.
        if (result != 1902) {
            ReportSender.send(body, pendingData, ConfigManager.getInstance().getSettings());
        }

        // positive codes are reported to the callback as a generic failure
        if (result > 0) {
            // For example, 500 becomes -3, while -1 and 0 are passed through unchanged.
            result = -3;
        }
        // The callback is looked up on every error, so nothing is called when none is registered.
        if (SmAntiFraud.getServerIdCallback() != null) {
            SmAntiFraud.getServerIdCallback().onError(result);
        }

        // Cleared after each failure so a later resend does not carry this request's data.
        pendingData = null;
    }

    /**
     * Errors from this request go to onRequestError with the same body, which may then be resent.
     */
    public final void upload(String body, String eventId) {
        HttpRequest request = new UploadRequest(this, body, eventId, this,
                new Result.ResponseCallback() {
                    @Override
                    public final void onError(NetworkError error) {
                        ReportManager.this.onRequestError(error, body);
                    }
                });
        request.setRetryPolicy(new RetryPolicy(30000, 0, 0.0F));
        RequestQueue.getInstance().add(request);
    }

    /**
     * The report is queued even when building it failed, in which case its body is the exception
     * text. The primary and alternate URLs both come from SmAntiFraud.option, which must be
     * non-null.
     */
    private void reportException(Throwable e) {
        String report = ReportBuilder.getInstance().buildReport(e);
        HttpRequest request = new ErrorReportRequest(this, SmAntiFraud.option.getReportUrl(),
                SmAntiFraud.option.getReportAltUrl(), report);
        RequestQueue.getInstance().add(request);
    }
}
