/*
 * Process-wide static state: the values last until they are overwritten or the process ends, so a
 * screen reads whatever the latest EvraRel call stored.
 */
package config;

import com.evrarel.ads.EvraRel;

/**
 * The house-ad settings that EvraRel hands to the ad screens, and how each format last closed.
 */
public class GappShotConfig {

    public static String appId;
    public static String maturity;
    public static String filter;
    public static String themeStyle;
    public static String country;

    // Size of the custom interstitial's ad box, in dp.
    public static Integer customWidth;
    public static Integer customHeight;

    /**
     * Told on close whether the ad was clicked. It may be null, which the screens check before
     * calling it.
     */
    public static EvraRel.CallbackResponse callback;

    // True when that format last closed through a click on its install button.
    public static boolean interstitialClosed;
    public static boolean customClosed;
    public static boolean listClosed;
}
