/* Stand-in for the configuration AppLovin's SDK hands back when it has initialised (com.applovin:applovin-sdk). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    private final String sdkKey;

    AppLovinSdkConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getSdkKey() {
        return sdkKey;
    }
}
