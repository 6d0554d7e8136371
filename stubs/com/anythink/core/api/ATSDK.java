/*
 * Stand-in for TopOn's SDK entry point (com.anythink.core.api.ATSDK): init and the per-placement network filter.
 * A placement's loads leave out the networks (firm ids) filtered for it.
 */
package com.anythink.core.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATSDK {

    private static final Map<String, List<String>> FILTERS = new HashMap<>();
    /** The stand-in serves ads without an app id or key. */
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setFilterNetworkFirmIdList(String placementId, List<String> networkFirmIds) {
        FILTERS.put(placementId, networkFirmIds == null ? new ArrayList<>() : new ArrayList<>(networkFirmIds));
    }

    static boolean isFiltered(String placementId, int networkFirmId) {
        List<String> filter = FILTERS.get(placementId);
        return filter != null && filter.contains(String.valueOf(networkFirmId));
    }
}
