/*
 * Starts the SDK on each call of create. It stores the app context, sets up the device id stores,
 * starts the sensors and request workers, and fetches the settings. If the limiter permits, it
 * then uploads one SystemInfoDetector snapshot. Afterwards the app registers an
 * IServerSmidCallback, which the report path reads through getServerIdCallback, and reads the
 * local id through getDeviceId. SmOption carries the server url, the organization, the app id and
 * the public key.
 */
package com.ishumei.smantifraud;

import android.content.Context;

import com.ishumei.config.ConfigManager;
import com.ishumei.config.ReportManager;
import com.ishumei.config.RequestKey;
import com.ishumei.config.SystemInfoDetector;
import com.ishumei.device.token.DeviceIdManager;
import com.ishumei.net.RequestQueue;
import com.ishumei.sensors.SensorCollector;
import com.ishumei.storage.AppContextHolder;
import com.ishumei.storage.RequestLimiter;
import com.rentarel.strings.StringDecoder;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The SDK's entry: {@link #create} starts it with the app's option, fetches the settings and
 * uploads the device's fingerprint; the id the server issues goes to the registered callback.
 */
public final class SmAntiFraud {
    /**
     * Holds defaults, with every string null, until create replaces it with the app's option.
     */
    public static SmOption option = new SmOption();
    /**
     * Only the latest registration is kept; the field is null until one is made.
     */
    private static IServerSmidCallback serverIdCallback;

    /**
     * Both arguments must be non-null and the option's url must be set, because the url is joined
     * with a suffix. The class lock keeps two calls from interleaving.
     */
    public static synchronized void create(Context context, SmOption smOption) {
        // The context is stored first because the sensor readers such as BatteryMonitor and
        // DisplayInfo read AppContextHolder.context.
        AppContextHolder.context = context.getApplicationContext();
        AppContextHolder.packageName = context.getPackageName();
        option = smOption;
        DeviceIdManager.getInstance().initStores(smOption.getPublicKey(), smOption.getOrganization());
        SensorCollector.start(context);
        RequestQueue.getInstance().startWorkers();
        ConfigManager.getInstance().requestSettings(smOption.getUrl() + StringDecoder.decode("", ""), null, null);
        // reports within the limits the server set are held back
        if (RequestLimiter.getInstance().tryAcquire()) {
            // The snapshot is put in a set because buildRequest takes a batch; here the set holds
            // exactly one entry.
            SystemInfoDetector detector = new SystemInfoDetector();
            Set<JSONObject> data = new HashSet<JSONObject>();
            data.add(detector.collect());
            ReportManager.getInstance().upload(RequestKey.buildRequest(data, null, false), detector.getEventId());
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static IServerSmidCallback getServerIdCallback() {
        return serverIdCallback;
    }

    public static String getDeviceId() {
        return DeviceIdManager.getDeviceId();
    }

    /**
     * onSuccess receives the id the server issues; onError receives a numeric code.
     */
    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int errorCode);
    }

    public interface IDeviceIdCallback {
        void onResult(String deviceId);
    }

    public static class SmOption {
        private String url;
        private String organization;
        private String appId;
        private String publicKey;
        private String reportAltUrl;
        private boolean enabled;
        private boolean tokenFlagEnabled;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getOrganization() {
            return organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public String getPublicKey() {
            return publicKey;
        }

        /** Error reports go to the same server. */
        public String getReportUrl() {
            return url;
        }

        /** An alternative url for error reports; none unless set. */
        public String getReportAltUrl() {
            return reportAltUrl;
        }

        /** Whether the local id also reads the sensors. */
        public boolean isEnabled() {
            return enabled;
        }

        public boolean isTokenFlagEnabled() {
            return tokenFlagEnabled;
        }
    }
}
