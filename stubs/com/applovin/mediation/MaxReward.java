/* Stand-in for AppLovin MAX's reward (com.applovin:applovin-sdk): handed to onUserRewarded; the app reads nothing from it. */
package com.applovin.mediation;

public interface MaxReward {
}
