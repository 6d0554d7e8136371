/* Stand-in for AppLovin's targeting data (com.applovin:applovin-sdk): the keywords the app sets on the SDK. */
package com.applovin.sdk;

import java.util.List;

public class AppLovinTargetingData {

    private List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
