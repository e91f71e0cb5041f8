/*
 * Stand-in for the Appnext SDK, which no registry here serves: just the members AdsManager calls.
 * No ad is ever shown, so the settings are taken and not kept.
 */
package com.appnext.ads.interstitial;

/**
 * The real SDK applies these settings to the interstitial it shows.
 */
public class InterstitialConfig {

    public void setOrientation(String orientation) {
    }

    public void setCreativeType(String creativeType) {
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setMute(boolean mute) {
    }
}
