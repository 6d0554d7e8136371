/*
 * Stand-in for what TopOn's full-screen ads (ATInterstitial, ATRewardVideoAd) share. Not a real TopOn class.
 *
 * A run chooses what each placement answers: fill(placement, ecpm, networkFirmId) or fail(placement, code); a
 * placement nobody chose, or whose network is filtered (ATSDK.setFilterNetworkFirmIdList), answers "no fill" (4001).
 * Loads answer after a post to the main looper. show() displays the ad; the user's acts on it are the hooks click()
 * and close() on {@link #current}.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class ATFullScreenAd {

    private static final String NO_FILL = "4001";
    private static final Map<String, Object[]> ANSWERS = new HashMap<>();

    /** The ad on screen, or null. */
    public static ATFullScreenAd current;

    /** The network with firm id {@code networkFirmId} fills {@code placementId} at {@code ecpm} USD per 1000. */
    public static void fill(String placementId, double ecpm, int networkFirmId) {
        ANSWERS.put(placementId, new Object[]{ecpm, networkFirmId});
    }

    /** Loads of {@code placementId} fail with {@code code}. */
    public static void fail(String placementId, String code) {
        ANSWERS.put(placementId, new Object[]{code});
    }

    /** Forgets every answer a run chose. */
    public static void reset() {
        ANSWERS.clear();
        current = null;
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String placementId;
    private final String format;
    private ATAdInfo ready;
    protected ATAdInfo shown;

    protected ATFullScreenAd(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    public void load() {
        handler.post(() -> {
            Object[] answer = ANSWERS.get(placementId);
            if (answer == null || answer.length == 1
                    || ATSDK.isFiltered(placementId, (Integer) answer[1])) {
                String code = answer != null && answer.length == 1 ? (String) answer[0] : NO_FILL;
                onLoadFailed(new AdError(code, "No fill for " + placementId));
            } else {
                ready = new ATAdInfo(placementId, format, (Double) answer[0], (Integer) answer[1]);
                onLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    /**
     * The activity is ignored here; TopOn shows the ad on it.
     */
    public void show(Activity activity) {
        ATAdInfo info = ready;
        ready = null;
        handler.post(() -> {
            if (info == null) {
                onShowFailed(new AdError("4003", "Ad not ready"));
                return;
            }
            current = this;
            shown = info;
            onShown(info);
        });
    }

    /** The user taps the ad on screen. */
    public void click() {
        onClicked(shown);
    }

    /** The user closes the ad on screen. */
    public void close() {
        current = null;
        onClosed(shown);
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError error);

    protected abstract void onShown(ATAdInfo info);

    protected abstract void onShowFailed(AdError error);

    protected abstract void onClicked(ATAdInfo info);

    protected abstract void onClosed(ATAdInfo info);
}
