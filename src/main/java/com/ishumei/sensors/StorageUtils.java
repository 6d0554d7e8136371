/*
 * Reads the data partition's statistics and a local IPv4 address, turning any failure into null.
 */
package com.ishumei.sensors;

import android.os.Environment;
import android.os.StatFs;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class StorageUtils {

    /** The data partition's figures, or null. */
    public static StatFs getStatFs() {
        try {
            // StatFs reads the partition when it is built, so a path it cannot stat throws here
            // and ends in null.
            return new StatFs(Environment.getDataDirectory().getPath());
        } catch (Exception e) {
            return null;
        }
    }

    /** The first IPv4 address of the device that is not the loopback one, or null. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
