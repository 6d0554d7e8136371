/*
 * Returns the app's display metrics as their toString text; it needs AppContextHolder.context to
 * be set first.
 */
package com.ishumei.sensors;

import com.ishumei.storage.AppContextHolder;

public final class DisplayInfo {

    /** The screen's size and density. */
    public static String getDisplayMetrics() {
        return AppContextHolder.context.getResources().getDisplayMetrics().toString();
    }
}
