/* Stand-in for AppLovin's SDK settings (com.applovin:applovin-sdk): built from a context, nothing else is called. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }
}
