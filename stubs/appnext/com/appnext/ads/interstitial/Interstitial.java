/*
 * Stand-in for the Appnext SDK, which no registry here serves: just the members AdsManager calls.
 * No ad network is reachable, so a load never completes: isAdLoaded() stays false and showAd()
 * shows nothing.
 */
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public Interstitial(Context context, String placementId, InterstitialConfig config) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        // This stub always returns false; the real SDK returns true once a requested ad has
        // arrived.
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
    }
}
