/* Stand-in for AppLovin MAX's error (com.applovin:applovin-sdk): the getters the app reads. */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();
}
