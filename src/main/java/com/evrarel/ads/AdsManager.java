/*
 * Routes each ad placement to one of three sources: a single Appnext interstitial shared by all
 * placements, a Facebook interstitial per placement, or the EvraRel house interstitial. init must
 * run first with a non-null activity. It creates the preferences object, starts the Appnext and
 * EvraRel loads and, when asked, preloads the launch placement and opens SplashActivity, whose
 * timer later calls showOnLaunchAd. The other Facebook placements are loaded only by their own
 * init methods, so a show call made before them skips Facebook. All state sits in static fields,
 * and onDestroy releases it all together.
 */
package com.evrarel.ads;

import android.app.Activity;
import android.content.Intent;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.base.Appnext;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Static holder for one Appnext interstitial and four Facebook interstitials, one per placement.
 * Each show method picks the first loaded source and falls back to the EvraRel house
 * interstitial, which needs no preload.
 */
public class AdsManager {

    private static final boolean FACEBOOK_DEBUG_ADS = false;
    private static final String FACEBOOK_DEBUG_ID = "";

    /**
     * Stays null until init runs with a non-null activity, and every show method checks null and
     * isAdLoaded before showing it.
     */
    private static Interstitial appNextSDK = null;

    /**
     * Each Facebook field stays null until its own init method runs, and each show path re-checks
     * null and isAdLoaded.
     */
    private static InterstitialAd facebookBannerSDK = null;
    private static InterstitialAd facebookOnBackPressedSDK = null;
    private static InterstitialAd facebookOnLaunchSDK = null;
    private static InterstitialAd facebookOnRestartSDK = null;

    /**
     * Holds the alternation state read by showOnRestartAd and is created only in init, so
     * showOnRestartAd does nothing before init has run.
     */
    private static AdsManagerSharedPreferences sp = null;

    /**
     * With a null activity nothing is set up and every field stays null, so later show calls skip
     * both networks.
     */
    public static void init(Activity activity, String AppId, String Maturity, String Filter,
                            String AppNextPlacementID, String FacebookLaunchPlacementId, boolean ShowSplashScreen) {
        if (activity != null) {
            sp = new AdsManagerSharedPreferences(activity);
            Appnext.init(activity);
            // The config is completed before the Interstitial is built, since it is passed to the
            // constructor.
            InterstitialConfig interstitialConfig = new InterstitialConfig();
            interstitialConfig.setOrientation("automatic");
            interstitialConfig.setCreativeType("static");
            interstitialConfig.setBackButtonCanClose(true);
            interstitialConfig.setAutoPlay(true);
            interstitialConfig.setMute(false);
            appNextSDK = new Interstitial(activity, AppNextPlacementID, interstitialConfig);
            // Loading starts now so the ad has time to become ready, and show methods use it only
            // once isAdLoaded is true.
            appNextSDK.loadAd();
            // APPLICATION is "1", the same value as THEME_COLOR_STYLE_WHITE, and it lands in the
            // themeColorStyle parameter.
            EvraRel.init(activity, AppId, Maturity, Filter, EvraRel.APPLICATION);
            if (ShowSplashScreen) {
                // The launch ad starts loading before the splash opens, so it has the whole splash
                // wait of about nine seconds to load before showOnLaunchAd checks it.
                initFacebookOnLaunch(activity, FacebookLaunchPlacementId);
                Intent startIntent = new Intent(activity, SplashActivity.class);
                // resolveActivity returns null when SplashActivity is not declared in the
                // manifest, which avoids an ActivityNotFoundException. In that case no splash
                // opens and showOnLaunchAd is not reached from here.
                if (startIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(startIntent);
                }
            }
        }
    }

    /**
     * This and the other public placement init methods must run before the matching show call for
     * Facebook to be used. Calling one again replaces that placement's ad object.
     */
    public static void initFacebookBanner(Activity activity, String facebookBannerPlacementId) {
        facebookBannerSDK = new InterstitialAd(activity, facebookBannerPlacementId);
        facebookBannerSDK.loadAd();
    }

    public static void initFacebookOnBackPressed(Activity activity, String facebookBackPlacementId) {
        facebookOnBackPressedSDK = new InterstitialAd(activity, facebookBackPlacementId);
        facebookOnBackPressedSDK.loadAd();
    }

    /**
     * Private because only init's splash path loads the launch placement.
     */
    private static void initFacebookOnLaunch(Activity activity, String facebookLaunchPlacementId) {
        facebookOnLaunchSDK = new InterstitialAd(activity, facebookLaunchPlacementId);
        facebookOnLaunchSDK.loadAd();
    }

    public static void initFacebookOnRestart(Activity activity, String facebookOnRestartPlacementId) {
        facebookOnRestartSDK = new InterstitialAd(activity, facebookOnRestartPlacementId);
        facebookOnRestartSDK.loadAd();
    }

    /**
     * The fields are not reset to null here, so init and the placement init methods must run again
     * to get fresh objects.
     */
    public static void onDestroy() {
        // Destroy Facebook SDK
        if (facebookOnBackPressedSDK != null) {
            facebookOnBackPressedSDK.destroy();
        }
        if (facebookOnLaunchSDK != null) {
            facebookOnLaunchSDK.destroy();
        }
        if (facebookBannerSDK != null) {
            facebookBannerSDK.destroy();
        }
        if (facebookOnRestartSDK != null) {
            facebookOnRestartSDK.destroy();
        }
        // Destroy AppNext SDK
        if (appNextSDK != null) {
            appNextSDK.destroy();
        }
    }

    /**
     * The callback goes into EvraRel's single static slot, so another EvraRel show call with a
     * callback, made before this one closes, replaces it.
     */
    public static void showBannerAd(Activity activity) {
        if (activity != null) {
            // Network ads appear only after the EvraRel interstitial closes with clicked set to
            // true. Here Appnext takes precedence over Facebook, the reverse of the back-press and
            // launch paths.
            EvraRel.showInterstitial(activity, new EvraRel.CallbackResponse() {
                @Override
                public void onClose(boolean clicked) {
                    if (clicked) {
                        if ((appNextSDK != null) && (appNextSDK.isAdLoaded())) {
                            appNextSDK.showAd();
                        } else if ((facebookBannerSDK != null) && (facebookBannerSDK.isAdLoaded())) {
                            // The listener is replaced on every show. Its only job is to reload
                            // the ad on dismissal so the next call can find it loaded.
                            facebookBannerSDK.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    facebookBannerSDK.loadAd();
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                }
                            });
                            facebookBannerSDK.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Tries Facebook, then Appnext, then the house interstitial, which has no loaded check. So one
     * ad is requested per call, and the calling activity is then finished whatever was shown.
     */
    public static void showOnBackPressedAd(Activity activity) {
        if (activity != null) {
            if ((facebookOnBackPressedSDK != null) && (facebookOnBackPressedSDK.isAdLoaded())) {
                facebookOnBackPressedSDK.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        facebookOnBackPressedSDK.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                facebookOnBackPressedSDK.show();
            } else if ((appNextSDK != null) && (appNextSDK.isAdLoaded())) {
                appNextSDK.showAd();
            } else {
                EvraRel.showInterstitial(activity);
            }
            // finish runs right after the ad is requested rather than when it is dismissed.
            activity.finish();
        }
    }

    /**
     * Uses the same order as the back-press path. SplashActivity passes itself here, so the finish
     * closes the splash.
     */
    public static void showOnLaunchAd(Activity activity) {
        if (activity != null) {
            // This field is only loaded when init ran with ShowSplashScreen set to true.
            if ((facebookOnLaunchSDK != null) && (facebookOnLaunchSDK.isAdLoaded())) {
                facebookOnLaunchSDK.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        facebookOnLaunchSDK.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                facebookOnLaunchSDK.show();
            } else if ((appNextSDK != null) && (appNextSDK.isAdLoaded())) {
                appNextSDK.showAd();
            } else {
                EvraRel.showInterstitial(activity);
            }
            activity.finish();
        }
    }

    /**
     * Alternates between two flows on successive calls and never finishes the activity.
     */
    public static void showOnRestartAd(Activity activity) {
        if (activity != null) {
            if (sp != null) {
                // In position 1 the flow is network-first, like the back-press path.
                if (sp.getAdManagerPosition() == 1) {
                    if ((facebookOnRestartSDK != null) && (facebookOnRestartSDK.isAdLoaded())) {
                        facebookOnRestartSDK.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                facebookOnRestartSDK.loadAd();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                        facebookOnRestartSDK.show();
                    } else if ((appNextSDK != null) && (appNextSDK.isAdLoaded())) {
                        appNextSDK.showAd();
                    } else {
                        EvraRel.showInterstitial(activity);
                    }
                } else if (sp.getAdManagerPosition() == 2) {
                    EvraRel.showInterstitial(activity, new EvraRel.CallbackResponse() {
                        @Override
                        public void onClose(boolean clicked) {
                            if (clicked) {
                                if ((appNextSDK != null) && (appNextSDK.isAdLoaded())) {
                                    appNextSDK.showAd();
                                } else if ((facebookOnRestartSDK != null) && (facebookOnRestartSDK.isAdLoaded())) {
                                    facebookOnRestartSDK.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {
                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            facebookOnRestartSDK.loadAd();
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                        }
                                    });
                                    facebookOnRestartSDK.show();
                                }
                            }
                        }
                    });
                }
                // The position is toggled as soon as the ad is chosen, not when it closes. A
                // stored 1 shows the network-first ad and saves 2, and the next call shows the
                // house ad and saves 1. Any other stored value matches neither branch, so nothing
                // is shown and the position never changes.
                if (sp.getAdManagerPosition() == 1) {
                    sp.setAdManagerPosition(2);
                } else if (sp.getAdManagerPosition() == 2) {
                    sp.setAdManagerPosition(1);
                }
            }
        }
    }
}
