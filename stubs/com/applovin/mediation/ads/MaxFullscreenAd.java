/*
 * Stand-in for what AppLovin MAX's full-screen ads (MaxInterstitialAd, MaxRewardedAd) share
 * (com.applovin:applovin-sdk). Not a real MAX class.
 *
 * A run chooses what the network answers for each ad unit: fill(unit, revenue, network) or fail(unit, code);
 * a unit nobody chose answers "no fill" (204). Loads answer after a post to the main looper. show() displays the ad
 * and pays its revenue; the user's acts on the shown ad are the hooks click() and close() on {@link #current}.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public abstract class MaxFullscreenAd {

    private static final int NO_FILL = 204;
    private static final int NOT_READY = -24;
    private static final Map<String, Object[]> ANSWERS = new HashMap<>();

    /** The ad on screen, or null. */
    public static MaxFullscreenAd current;

    /** The network named {@code networkName} fills {@code adUnitId}, paying {@code revenue} USD per impression. */
    public static void fill(String adUnitId, double revenue, String networkName) {
        ANSWERS.put(adUnitId, new Object[]{revenue, networkName});
    }

    /** Loads of {@code adUnitId} fail with {@code code}. */
    public static void fail(String adUnitId, int code) {
        ANSWERS.put(adUnitId, new Object[]{code});
    }

    /** Forgets every answer a run chose. */
    public static void reset() {
        ANSWERS.clear();
        current = null;
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    protected MaxAd loaded;
    protected MaxAd shown;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            Object[] answer = ANSWERS.get(adUnitId);
            if (answer == null || answer.length == 1) {
                int code = answer == null ? NO_FILL : (Integer) answer[0];
                listener.onAdLoadFailed(adUnitId, new Error(code, "No ad for " + adUnitId));
            } else {
                loaded = new Ad(adUnitId, format, (Double) answer[0], (String) answer[1]);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(new Ad(adUnitId, format, 0, ""), new Error(NOT_READY, "Ad not ready"));
                return;
            }
            current = this;
            shown = ad;
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onDisplayed(ad);
        });
    }

    protected void onDisplayed(MaxAd ad) {
    }

    /** The user taps the ad on screen. */
    public void click() {
        listener.onAdClicked(shown);
    }

    /** The user closes the ad on screen. */
    public void close() {
        current = null;
        listener.onAdHidden(shown);
    }

    private static final class Ad implements MaxAd, MaxAdWaterfallInfo {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final double revenue;
        private final String networkName;

        Ad(String adUnitId, MaxAdFormat format, double revenue, String networkName) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.revenue = revenue;
            this.networkName = networkName;
        }

        @Override public MaxAdFormat getFormat() { return format; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getNetworkName() { return networkName; }
        @Override public String getNetworkPlacement() { return networkName + "-" + adUnitId; }
        @Override public String getPlacement() { return null; }
        /**
         * A made-up id from unit and network; MAX reports the creative id the network gave, which
         * can be null.
         */
        @Override public String getCreativeId() { return Integer.toHexString((adUnitId + networkName).hashCode()); }
        @Override public double getRevenue() { return revenue; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return this; }
        @Override public String getName() { return "Default Waterfall"; }
        @Override public String getTestName() { return "Control"; }
    }

    private static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override public int getCode() { return code; }
        @Override public String getMessage() { return message; }
        /**
         * Fixed values here; MAX reports the mediated network's own error code and message.
         */
        @Override public int getMediatedNetworkErrorCode() { return 0; }
        @Override public String getMediatedNetworkErrorMessage() { return ""; }
    }
}
