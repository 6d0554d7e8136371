/* Stand-in for the configuration AppLovin's SDK hands back when it has initialised (com.applovin:applovin-sdk). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
