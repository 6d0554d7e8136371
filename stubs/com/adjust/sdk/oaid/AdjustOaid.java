/*
 * Stand-in for Adjust SDK v4's OAID plugin (reads the OAID on devices that have one; none here).
 */
package com.adjust.sdk.oaid;

public class AdjustOaid {
    private static boolean readOaid;

    public static void readOaid() {
        readOaid = true;
    }
}
