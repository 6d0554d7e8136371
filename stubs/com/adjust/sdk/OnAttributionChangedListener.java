/*
 * Stand-in for Adjust SDK v4's attribution callback.
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
