/* Stand-in for AppLovin MAX's impression-revenue listener (com.applovin:applovin-sdk). */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
