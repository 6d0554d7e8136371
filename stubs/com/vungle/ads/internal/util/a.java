/*
 * Stand-in for the Vungle SDK's activity manager (com.vungle.ads.internal.util, shrunk to "a"): only its nested
 * left-application callback (shrunk to "b"), which the app's mraid code implements.
 */
package com.vungle.ads.internal.util;

public class a {

    public interface b {
        void onLeftApplication();
    }
}
