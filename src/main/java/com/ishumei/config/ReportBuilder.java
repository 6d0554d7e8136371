/*
 * Builds a JSON error report for a throwable. It collects app, OS, device-model, option and
 * device-id fields into a ReportParams and adds the cause-chain stack trace. It signs those params
 * through HashUtil and wraps them in an outer JSON object with the encoded signature and fixed
 * fields. One shared instance is created lazily through the holder class and returned by
 * getInstance.
 */
package com.ishumei.config;

import com.ishumei.sensors.SensorInfo;
import com.ishumei.smantifraud.SmAntiFraud;
import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.util.HashUtil;
import com.rentarel.strings.StringDecoder;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public final class ReportBuilder {
    private ReportBuilder() {
    }

    /**
     * Collects the same device, OS, option and id fields that buildReport starts with, but no
     * stack trace; the access key and organization stay unset when SmAntiFraud.option is null.
     */
    private ReportParams buildInfo() {
        SmAntiFraud.SmOption smOption = SmAntiFraud.option;
        ReportParams params = new ReportParams();
        params.setAppKey(StringDecoder.decode("", ""));
        params.setChannel(StringDecoder.decode("", ""));
        params.setPlatform(StringDecoder.decode("", ""));
        params.setOsName(SensorInfo.getOsName());
        params.setOsVersion(SensorInfo.getOsVersion());
        params.setRelease(android.os.Build.VERSION.RELEASE);
        params.setModel(android.os.Build.MODEL);
        if (smOption != null) {
            params.setAccessKey(smOption.getAppId());
            params.setOrgId(smOption.getOrganization());
        }

        params.setExternalId(DeviceIdManager.getInstance().getExternalId());
        params.setPrimaryId(DeviceIdManager.getInstance().getPrimaryId());
        params.setQueryId(DeviceIdManager.getInstance().queryId());
        return params;
    }

    /**
     * The holder class is initialized on the first call, so INSTANCE is created once, lazily, and
     * class initialization makes that thread-safe without locking.
     */
    public static ReportBuilder getInstance() {
        return ReportBuilder.InstanceHolder.INSTANCE;
    }

    // stack traces of the whole cause chain, cut to 4096 characters
    private static String stackTraceString(Throwable e) {
        // A null throwable yields an empty string, so the report still carries a stack-trace
        // field.
        if (e == null) {
            return "";
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.close();
            String trace = sw.toString();
            // The limit counts characters, not bytes: a 6000-character trace keeps only its first
            // 4096 characters.
            if (trace.length() > 4096) {
                trace = trace.substring(0, 4096);
            }
            return trace;
        } catch (Exception ignored) {
            return "";
        }
    }


    /**
     * Never throws: any Throwable raised while building is caught and its toString is returned
     * instead of JSON, so callers always get a string but cannot tell an error text from a report
     * by its type.
     */
    public final String buildReport(Throwable error) {
        try {
            SmAntiFraud.SmOption smOption = SmAntiFraud.option;
            ReportParams reportParams = new ReportParams();
            reportParams.setAppKey(StringDecoder.decode("", ""));
            reportParams.setChannel(StringDecoder.decode("", ""));
            reportParams.setPlatform(StringDecoder.decode("", ""));
            reportParams.setOsName(SensorInfo.getOsName());
            reportParams.setOsVersion(SensorInfo.getOsVersion());
            reportParams.setRelease(android.os.Build.VERSION.RELEASE);
            reportParams.setModel(android.os.Build.MODEL);
            if (smOption != null) {
                reportParams.setAccessKey(smOption.getAppId());
                reportParams.setOrgId(smOption.getOrganization());
            }

            reportParams.setExternalId(DeviceIdManager.getInstance().getExternalId());
            reportParams.setPrimaryId(DeviceIdManager.getInstance().getPrimaryId());
            reportParams.setQueryId(DeviceIdManager.getInstance().queryId());
            // The stack trace is set last, after the device fields, so it is part of the params
            // that get signed below.
            reportParams.setStackTrace(stackTraceString(error));

            // sign
            JSONObject params = HashUtil.sign(reportParams, null);
            // The signature covers the string form of the signed JSON, while the params entry
            // below carries the unsigned reportParams.toJson().
            final String sig = HashUtil.encode(params.toString().getBytes());
            JSONObject postData = new JSONObject();
            postData.put(ReportKeys.KEY_PARAMS, reportParams.toJson());
            postData.put(ReportKeys.KEY_TOKEN, StringDecoder.decode("", ""));
            // The organization is added only when an option is set, matching the guard on the
            // params above.
            if (smOption != null) {
                postData.put(ReportKeys.KEY_ORG_ID, smOption.getOrganization());
            }
            // The type is fixed at 1, and source and detail are always sent empty.
            postData.put(ReportKeys.KEY_TYPE, 1);
            postData.put(ReportKeys.KEY_CONTENT, sig);
            postData.put(ReportKeys.KEY_SOURCE, "");
            postData.put(ReportKeys.KEY_DETAIL, "");
            return postData.toString();
        } catch (Throwable throwable) {
            return throwable.toString();
        }
    }

    static final class InstanceHolder {
        static final ReportBuilder INSTANCE = new ReportBuilder();

        private InstanceHolder() {
        }
    }
}
