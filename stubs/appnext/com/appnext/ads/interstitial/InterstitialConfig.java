/*
 * Stand-in for the Appnext SDK, which no registry here serves: just the members AdsManager calls.
 * Holds the settings that an interstitial would be shown with.
 */
package com.appnext.ads.interstitial;

public class InterstitialConfig {

    String orientation;
    String creativeType;
    boolean backButtonCanClose;
    boolean autoPlay;
    boolean mute;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
