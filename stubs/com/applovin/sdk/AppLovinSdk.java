/*
 * Stand-in for AppLovin's SDK entry point (com.applovin:applovin-sdk): only the members the app calls.
 * One SDK per key; initializeSdk answers on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private String mediationProvider;

    /** The SDK for the key in the app's manifest (not read here: the key stays empty). */
    public static AppLovinSdk getInstance(Context context) {
        return getInstance("", new AppLovinSdkSettings(context), context);
    }

    /**
     * Settings and context are ignored here, unlike AppLovin's SDK, which is set up from them.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
