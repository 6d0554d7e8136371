/* Stand-in for AppLovin MAX's waterfall info of a loaded ad (com.applovin:applovin-sdk). */
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    String getName();

    String getTestName();
}
