/* Stand-in for AppLovin MAX's loaded ad (com.applovin:applovin-sdk): the getters the app reads. */
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    /** Revenue of one impression, in USD. */
    double getRevenue();

    MaxAdWaterfallInfo getWaterfall();
}
