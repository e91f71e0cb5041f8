/*
 * Entry point to the house ad network: init records settings in GappShotConfig's static fields and
 * starts loading ads for the user's country, and each show method opens one of three ad screens.
 * The callback and custom size reach those screens only through GappShotConfig, because the
 * Intents carry no extras. So one callback slot is shared by all show calls, and the newest one
 * wins. bannerDirectToStore bypasses the screens and goes straight to the store for one stored ad.
 * showRandomAd cycles through the formats with a counter kept in AdPreferences.
 */
package com.evrarel.ads;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;

import android.app.Activity;
import android.content.Intent;

import config.GappShotConfig;

import prefs.AdPreferences;

import loader.AdLoader;

import events.ClickEventTracker;
import events.EventAlarmScheduler;

import util.AdRepository;
import util.CountryResolver;
import util.StoreLauncher;

import objects.AdObject;

public class EvraRel {

    /**
     * String codes passed to init. MATURITY_LOW and NO_FILTER are the values load uses when init
     * receives null.
     */
    public static final String MATURITY_LOW = "0";
    public static final String MATURITY_MEDIUM = "1";
    public static final String MATURITY_HIGH = "2";
    public static final String NO_FILTER = "0";
    public static final String APPLICATION = "1";
    public static final String GAME = "2";
    public static final String THEME_COLOR_STYLE_BLACK = "0";
    public static final String THEME_COLOR_STYLE_WHITE = "1";

    /**
     * Does nothing when the repository has no ad. Otherwise the ad type is set to "3" before the
     * click tracker and the alarm scheduler read it, so both report the same type.
     */
    public static void bannerDirectToStore(Activity activity) {
        if (activity != null) {
            AdObject adObj = AdRepository.getAd(activity);
            if (adObj != null) {
                adObj.setAdType("3");
                StoreLauncher.go(activity, adObj.getPackageName());
                new ClickEventTracker(activity).click(adObj.getDeveloperId(),
                        adObj.getPlatform(), adObj.getPackageName(), adObj.getCountry(),
                        adObj.getAdType());
                new EventAlarmScheduler(activity, 3001)
                        .startAlarm(adObj.getPlatform(), adObj.getPackageName(),
                                adObj.getCountry(), adObj.getAdType());
            }
        }
    }

    public interface CallbackResponse {
        /**
         * AdsManager treats a true flag as a click and only then shows a network ad.
         */
        void onClose(boolean clicked);
    }

    /**
     * GappShotConfig keeps the raw values, null included, while load gets defaults. For example,
     * init(a, key, null, null, s) stores null maturity and filter but loads with "0" and "0".
     */
    public static void init(Activity activity, String apiKey, String maturity,
                            String filter, String themeColorStyle) {
        GappShotConfig.appId = apiKey;
        GappShotConfig.maturity = maturity;
        GappShotConfig.filter = filter;
        GappShotConfig.themeStyle = themeColorStyle;
        load(activity, apiKey, ((maturity == null) ? MATURITY_LOW : maturity),
                ((filter == null) ? NO_FILTER : filter));
    }

    /**
     * The country is re-resolved and cached only when data collection is granted. Otherwise the
     * cached value is reused, so it stays at the last resolved country.
     */
    private static void load(Activity act, String appId, String maturity, String filter) {

        AdPreferences adPreferences = new AdPreferences(act);

        String country;

        if (adPreferences.grantedCollectData()) {
            country = CountryResolver.getCountryCode(act);
            adPreferences.setCountry(country);
        } else {
            country = adPreferences.getCountry();
        }
        // The country is published before loading starts.
        GappShotConfig.country = country;
        AdLoader loader = new AdLoader(act, appId, country, maturity, filter);
        loader.load();
    }

    /**
     * Leaves the stored callback untouched, so one left by an earlier call stays in
     * GappShotConfig.
     */
    public static void showCustomInterstitial(Activity activity, Integer width, Integer height) {
        if (activity != null) {
            GappShotConfig.customWidth = width;
            GappShotConfig.customHeight = height;
            activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
        }
    }

    public static void showCustomInterstitial(Activity activity, Integer width, Integer height, CallbackResponse callback) {
        if (activity != null) {
            GappShotConfig.callback = callback;
            GappShotConfig.customWidth = width;
            GappShotConfig.customHeight = height;
            activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
        } else if (GappShotConfig.callback != null) {
            GappShotConfig.callback.onClose(GappShotConfig.customClosed);
        }
    }

    public static void showInterstitial(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, InterstitialActivity.class));
            // Passing 0, 0 right after startActivity turns off the transition animation for this
            // launch.
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        if (activity != null) {
            GappShotConfig.callback = callback;
            activity.startActivity(new Intent(activity, InterstitialActivity.class));
            activity.overridePendingTransition(0, 0);
        } else if (GappShotConfig.callback != null) {
            // Like the custom variant, this path answers the stored callback with the last
            // interstitialClosed flag.
            GappShotConfig.callback.onClose(GappShotConfig.interstitialClosed);
        }
    }

    public static void showList(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ListActivity.class));
        }
    }

    /**
     * Uses the same callback handling as showInterstitial, with listClosed as the flag.
     */
    public static void showList(Activity activity, CallbackResponse callback) {
        if (activity != null) {
            GappShotConfig.callback = callback;
            activity.startActivity(new Intent(activity, ListActivity.class));
        } else if (GappShotConfig.callback != null) {
            GappShotConfig.callback.onClose(GappShotConfig.listClosed);
        }
    }

    // Rotates through the three ad formats on successive calls
    public static void showRandomAd(Activity activity, Integer customWidth, Integer customHeight) {
        AdPreferences adPreferences = new AdPreferences(activity);
        // A stored counter above 2 is reset to 0, so the switch sees 0, 1 or 2. Only a negative
        // stored value reaches default.
        if (adPreferences.getAdType() > 2) {
            adPreferences.saveAdType(0);
        }
        switch (adPreferences.getAdType()) {
            case 0:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                }
                break;
            case 1:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, ListActivity.class));
                }
                break;
            case 2:
                if (activity != null) {
                    GappShotConfig.customWidth = customWidth;
                    GappShotConfig.customHeight = customHeight;
                    activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
                }
                break;
            default:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                }
                break;
        }
        // For example, a stored 2 shows the custom screen and saves 3, and the next call resets 3
        // to 0 and shows the plain interstitial.
        adPreferences.saveAdType(adPreferences.getAdType() + 1);
    }

    // Rotates through the three ad formats on successive calls
    public static void showRandomAd(Activity activity, Integer customWidth, Integer customHeight, CallbackResponse callback) {
        AdPreferences adPreferences = new AdPreferences(activity);
        if (adPreferences.getAdType() > 2) {
            adPreferences.saveAdType(0);
        }
        // Each case stores the callback only when a screen opens. In the else branches, the
        // callback already stored gets the close flag of the format whose turn it is.
        switch (adPreferences.getAdType()) {
            case 0:
                if (activity != null) {
                    GappShotConfig.callback = callback;
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                } else if (GappShotConfig.callback != null) {
                    GappShotConfig.callback.onClose(GappShotConfig.interstitialClosed);
                }
                break;
            case 1:
                if (activity != null) {
                    GappShotConfig.callback = callback;
                    activity.startActivity(new Intent(activity, ListActivity.class));
                } else if (GappShotConfig.callback != null) {
                    GappShotConfig.callback.onClose(GappShotConfig.listClosed);
                }
                break;
            case 2:
                if (activity != null) {
                    GappShotConfig.callback = callback;
                    GappShotConfig.customWidth = customWidth;
                    GappShotConfig.customHeight = customHeight;
                    activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
                } else if (GappShotConfig.callback != null) {
                    GappShotConfig.callback.onClose(GappShotConfig.customClosed);
                }
                break;
            default:
                if (activity != null) {
                    GappShotConfig.callback = callback;
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                } else if (GappShotConfig.callback != null) {
                    GappShotConfig.callback.onClose(GappShotConfig.interstitialClosed);
                }
                break;
        }
        // The counter advances once per call whichever branch ran.
        adPreferences.saveAdType(adPreferences.getAdType() + 1);
    }

}
