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

        params.setPrimaryId(DeviceIdManager.getInstance().getPrimaryId());
        params.setDefaultId(DeviceIdManager.getInstance().getDefaultId());
        params.setQueryId(DeviceIdManager.getInstance().queryId());
        return params;
    }

    public static ReportBuilder getInstance() {
        return ReportBuilder.InstanceHolder.INSTANCE;
    }

    // stack traces of the whole cause chain, cut to 4096 characters
    private static String stackTraceString(Throwable e) {
        if (e == null) {
            return "";
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.close();
            String s = sw.toString();
            if (s.length() > 4096) {
                s = s.substring(0, 4096);
            }
            return s;
        } catch (Exception ignored) {
            return "";
        }
    }


    public final String buildReport(Throwable error) {
        try {
            SmAntiFraud.SmOption smOption = SmAntiFraud.option;
            ReportParams mParams = new ReportParams();
            mParams.setAppKey(StringDecoder.decode("", ""));
            mParams.setChannel(StringDecoder.decode("", ""));
            mParams.setPlatform(StringDecoder.decode("", ""));
            mParams.setOsName(SensorInfo.getOsName());
            mParams.setOsVersion(SensorInfo.getOsVersion());
            mParams.setRelease(android.os.Build.VERSION.RELEASE);
            mParams.setModel(android.os.Build.MODEL);
            if (smOption != null) {
                mParams.setAccessKey(smOption.getAppId());
                mParams.setOrgId(smOption.getOrganization());
            }

            mParams.setPrimaryId(DeviceIdManager.getInstance().getPrimaryId());
            mParams.setDefaultId(DeviceIdManager.getInstance().getDefaultId());
            mParams.setQueryId(DeviceIdManager.getInstance().queryId());
            mParams.setStackTrace(stackTraceString(error));

            // sign
            JSONObject params = HashUtil.sign(mParams, null);
            final String sig = HashUtil.encode(params.toString().getBytes());
            JSONObject postData = new JSONObject();
            postData.put(ReportKeys.KEY_PARAMS, mParams.toJson());
            postData.put(ReportKeys.KEY_TOKEN, StringDecoder.decode("", ""));
            if (smOption != null) {
                postData.put(ReportKeys.KEY_ORG_ID, smOption.getOrganization());
            }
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
