/* Stand-in for TopOn's impression info (com.anythink.core.api.ATAdInfo): the getters the app reads. */
package com.anythink.core.api;

public class ATAdInfo {

    private final String placementId;
    private final String format;
    private final double ecpm;
    private final int networkFirmId;

    public ATAdInfo(String placementId, String format, double ecpm, int networkFirmId) {
        this.placementId = placementId;
        this.format = format;
        this.ecpm = ecpm;
        this.networkFirmId = networkFirmId;
    }

    public String getTopOnPlacementId() { return placementId; }

    public String getSharedPlacementId() { return ""; }

    public String getTopOnAdFormat() { return format; }

    public int getNetworkFirmId() { return networkFirmId; }

    /**
     * Made up here from firm id and placement; TopOn reports the network's own placement id.
     */
    public String getNetworkPlacementId() { return networkFirmId + "-" + placementId; }

    /** eCPM in USD per 1000 impressions. */
    public double getEcpm() { return ecpm; }

    /** Revenue of this impression in USD. */
    public Double getPublisherRevenue() { return ecpm / 1000; }

    public String getCurrency() { return "USD"; }

    public String getEcpmPrecision() { return "exact"; }

    public int getSegmentId() { return 0; }

    public int getABTestId() { return 0; }
}
