/*
 * Robolectric tests of the house-ad flow from end to end. Each test starts a local AdServer and
 * runs EvraRel or AdsManager calls against it. It then opens the started screen with screen() and
 * checks the stored ads, the config flags, the events the server received and the callback results
 * collected in closes. Background tasks run inline and the main looper is idled after each step,
 * so results can be asserted right after a call. GappShotConfig is static, so setUp clears its
 * callback before every test.
 */
package com.evrarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;
import adserver.AdServer;
import config.GappShotConfig;
import objects.AdObject;
import preferences.PolicyPreferences;
import util.AdRepository;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every onClose result in order, so tests can assert the sequence of clicked and not-clicked
     * closes.
     */
    private final List<Boolean> closes = new ArrayList<>();
    private final EvraRel.CallbackResponse callback = closes::add;
    private AdServer server;
    /**
     * A real activity used as the caller for every library call, and as the one the back-pressed
     * ad finishes.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(AdServer.defaultPort());
        // Background work runs at once, so each result can be checked right after the call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A bind to this action then fails in tests instead of reaching a service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        GappShotConfig.callback = null;
        // setup drives the activity through create, start and resume, so it can start other
        // activities.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        // After the stop, any late request from this test fails instead of being recorded.
        server.stop();
        // The Facebook SDK goes on with its loads on its own threads. Wait until they have been
        // idle a while, so that nothing they post or bind reaches the next test.
        long end = System.currentTimeMillis() + 30000;
        // The wait needs five busy-free checks in a row, 20 ms apart. Any busy check resets the
        // count to 0, and the loop gives up after 30 s.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            quiet = facebookBusy() ? 0 : quiet + 1;
        }
    }

    private static boolean facebookBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread with getTask on its stack is a pool worker waiting for work, so it counts
            // as idle.
            if (thread.getKey().getName().startsWith("com.facebook.ads")
                    && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask"))) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs everything posted to the main looper, including AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init(String maturity, String filter, String theme) {
        // Every test uses the app id "app-1", which assertClickHandled expects in the click event.
        EvraRel.init(caller, "app-1", maturity, filter, theme);
        idle();
    }

    private Set<String> storedPackages() {
        Set<String> packages = new TreeSet<>();
        // Package names go into a sorted set, so comparisons ignore order and duplicates.
        for (AdObject ad : AdRepository.getAds(app)) {
            packages.add(ad.getPackageName());
        }
        return packages;
    }

    /** The screen started last, opened as the system would open it. */
    private Activity screen(Class<? extends Activity> type) {
        // Consumes the next started intent, so each started screen can be taken only once, and a
        // later null shows that nothing else opened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent runs the screen's real onCreate with that intent.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The store opened for an ad, its click sent with that ad type, and the install alarm set. */
    private void assertClickHandled(String adType) {
        // The store intent's id parameter names the clicked package, whether the market URL or the
        // web URL was used.
        String packageName = shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id");
        // The click is taken to be the last event the server received.
        Map<String, String> click = server.events.get(server.events.size() - 1);
        assertEquals("click", click.get("event"));
        assertEquals("app-1", click.get("app"));
        assertEquals(packageName, click.get("package"));
        assertEquals(adType, click.get("type"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The scheduled alarm's intent carries the same package, which ties the install check to
        // this click.
        assertEquals(packageName, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("package"));
    }

    @Test
    public void initLoadsAdsAndResolvesCountryOnlyWithConsent() {
        // Without consent the country stays null even with a SIM country set, though the ads still
        // load.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_BLACK);
        assertEquals(5, storedPackages().size());
        assertNull(GappShotConfig.country);

        // With consent, init resolves the SIM's "fr", upper-cased to "FR", and the stored ads
        // carry that country.
        new PolicyPreferences(app).setPolicyAccepted(true);
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_BLACK);
        assertEquals("FR", GappShotConfig.country);
        assertEquals("FR", AdRepository.getAd(app).getCountry());

        // Without consent the last saved country is used, not the SIM's.
        new PolicyPreferences(app).setPolicyAccepted(false);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_BLACK);
        assertEquals("FR", GappShotConfig.country);
    }

    @Test
    public void countryFallsBackFromSimToNetworkToLocale() {
        new PolicyPreferences(app).setPolicyAccepted(true);
        // No SIM country is set, so the network's "it" is used.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("it");
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, null);
        assertEquals("IT", GappShotConfig.country);
        // An empty network code fails the two-letter check, which leaves the default locale.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, null);
        assertEquals(Locale.getDefault().getCountry(), GappShotConfig.country);
    }

    @Test
    public void maturityAndFilterChooseTheAds() {
        // Each init replaces the stored list rather than adding to it, so the set shows only what
        // the server returned for these arguments.
        init(EvraRel.MATURITY_MEDIUM, EvraRel.GAME, null);
        assertEquals(Set.of("com.example.puzzle", "com.example.racer"), storedPackages());
        init(EvraRel.MATURITY_LOW, EvraRel.APPLICATION, null);
        assertEquals(Set.of("com.example.flashlight"), storedPackages());
        // Null maturity and filter are sent as empty parameters.
        init(null, null, null);
        assertEquals(Set.of("com.example.flashlight", "com.example.puzzle"), storedPackages());
    }

    @Test
    public void failedLoadKeepsTheAdsStoredBefore() {
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, null);
        // With the server down the request throws, so the lower-maturity load saves nothing and
        // the five ads from before remain.
        server.stop();
        init(EvraRel.MATURITY_LOW, EvraRel.GAME, null);
        assertEquals(5, storedPackages().size());
    }

    @Test
    public void interstitialInstallOpensStoreTracksClickAndReportsClicked() {
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_WHITE);
        EvraRel.showInterstitial(caller, callback);
        Activity interstitial = screen(InterstitialActivity.class);
        // White theme: white background with black text.
        assertEquals(Color.WHITE, ((ColorDrawable) interstitial.findViewById(R.id.gapRoot).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) interstitial.findViewById(R.id.gapName)).getCurrentTextColor());
        // Install runs the full click path: store, click event and alarm, then a close with true.
        interstitial.findViewById(R.id.gapInstall).performClick();

        assertClickHandled("0");
        assertTrue(interstitial.isFinishing());
        assertTrue(GappShotConfig.interstitialClosed);
        assertEquals(List.of(true), closes);
    }

    @Test
    public void listShowsEveryAdAndClosesNotClicked() {
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_BLACK);
        EvraRel.showList(caller, callback);
        Activity list = screen(ListActivity.class);
        assertEquals(Color.BLACK, ((ColorDrawable) list.findViewById(R.id.gapRoot).getBackground()).getColor());
        // The black theme inverts the colours.
        assertEquals(Color.WHITE, ((TextView) list.findViewById(R.id.gapName)).getCurrentTextColor());
        ViewGroup items = list.findViewById(R.id.gapList);
        // One row per stored ad, five here.
        assertEquals(5, items.getChildCount());
        // The close button reports false to the callback.
        list.findViewById(R.id.gapClose).performClick();

        // Shown again without a callback, the one set by the first call still receives the result,
        // and the fourth row's install then reports true.
        EvraRel.showList(caller);
        ((ViewGroup) screen(ListActivity.class).findViewById(R.id.gapList)).getChildAt(3).findViewById(R.id.gapInstall).performClick();

        // The first list finished on its close button before the second one opened.
        assertTrue(list.isFinishing());
        assertClickHandled("1");
        assertEquals(List.of(false, true), closes);
    }

    @Test
    public void customInterstitialSizesItsBoxAndBackClosesNotClicked() {
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, null);
        EvraRel.showCustomInterstitial(caller, 300, 250, callback);
        Activity custom = screen(InterstitialCustomActivity.class);
        float density = app.getResources().getDisplayMetrics().density;
        // The box size is dp times density, rounded; at density 2.0 the width would be 600 px.
        assertEquals(Math.round(300 * density), custom.findViewById(R.id.gapBox).getLayoutParams().width);
        assertEquals(Math.round(250 * density), custom.findViewById(R.id.gapBox).getLayoutParams().height);
        // Back counts as a close without a click.
        custom.onBackPressed();

        // As with the list, the callback from the first call still hears this second close.
        EvraRel.showCustomInterstitial(caller, 300, 250);
        screen(InterstitialCustomActivity.class).findViewById(R.id.gapInstall).performClick();

        assertTrue(custom.isFinishing());
        assertClickHandled("2");
        assertTrue(GappShotConfig.customClosed);
        assertEquals(List.of(false, true), closes);
    }

    @Test
    public void withNoAdStoredEachScreenClosesAtOnceNotClicked() {
        // Without init nothing is stored, so each screen finishes in onCreate and reports false.
        EvraRel.showInterstitial(caller, callback);
        assertTrue(screen(InterstitialActivity.class).isFinishing());
        EvraRel.showList(caller, callback);
        assertTrue(screen(ListActivity.class).isFinishing());
        assertEquals(List.of(false, false), closes);
    }

    @Test
    public void randomAdCyclesInterstitialListCustomAndWraps() {
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, null);
        // Calls without a callback still advance the cycle: interstitial, list, custom, then back
        // to interstitial.
        EvraRel.showRandomAd(caller, 300, 250);
        screen(InterstitialActivity.class);
        EvraRel.showRandomAd(caller, 300, 250);
        screen(ListActivity.class);
        EvraRel.showRandomAd(caller, 300, 250, callback);
        // The custom screen's close button gives the first false.
        screen(InterstitialCustomActivity.class).findViewById(R.id.gapClose).performClick();
        EvraRel.showRandomAd(caller, 300, 250, callback);
        screen(InterstitialActivity.class);

        // With no activity nothing opens, the held callback hears how the list last closed, and
        // the cycle still moves on.
        GappShotConfig.listClosed = true;
        // The list flag was set by hand, so the true received here can be told apart from the
        // earlier false.
        EvraRel.showRandomAd(null, 300, 250, callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        EvraRel.showRandomAd(caller, 300, 250);
        screen(InterstitialCustomActivity.class);
        assertEquals(List.of(false, true), closes);
    }

    @Test
    public void bannerOpensStoreAndItsAlarmReportsOnlyAnInstalledPackage() throws Exception {
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, null);
        // The banner goes straight to the store without a screen and reports type 3.
        EvraRel.bannerDirectToStore(caller);
        assertClickHandled("3");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Request code 3001 lies below the screens' 3002 to 3004, so the banner's check stays
        // separate from theirs.
        assertEquals(3001, shadowOf(alarm.operation).getRequestCode());
        // Firing the alarm now skips the two-minute delay. The package is not installed yet, so
        // only the click is recorded.
        alarm.operation.send();
        idle();
        assertEquals(1, server.events.size());

        PackageInfo installed = new PackageInfo();
        installed.packageName = server.events.get(0).get("package");
        // Once the package manager knows the package, the same alarm reports an install with the
        // banner's type.
        shadowOf(app.getPackageManager()).installPackage(installed);
        alarm.operation.send();
        idle();
        assertEquals(2, server.events.size());
        assertEquals("install", server.events.get(1).get("event"));
        assertEquals(installed.packageName, server.events.get(1).get("package"));
        assertEquals("3", server.events.get(1).get("type"));
    }

    @Test
    public void initWithSplashLoadsAdsAndTheSplashEndsInTheLaunchAd() {
        // With the last argument true, init loads the house ads and starts the splash screen.
        AdsManager.init(caller, "app-1", EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, "appnext-1", "fb-launch", true);
        idle();
        assertEquals(5, storedPackages().size());
        // The Facebook launch ad never loads offline, so the house interstitial stands in.
        Activity splash = screen(SplashActivity.class);
        // The splash has already finished and handed over to the house interstitial.
        assertTrue(splash.isFinishing());
        screen(InterstitialActivity.class);
    }

    @Test
    public void aRotatedSplashLeavesTheHandOffToItsNewInstance() {
        // Tasks are queued in waits instead of running, so the splash's background work can be
        // released after the rotation.
        init(EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, "0");
        List<Runnable> waits = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waits::add);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity rotated = splash.get();
        // recreate destroys the first instance and builds a new one, as a rotation does.
        splash.recreate();
        // The task queued by the first instance completes after that instance is gone, and it must
        // neither finish it nor start a screen.
        waits.get(0).run();
        idle();
        assertFalse(rotated.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerAndBackPressedAdsFallBackToTheHouseInterstitial() {
        AdsManager.init(caller, "app-1", EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, "appnext-1", "fb-launch", false);
        // Both of these ads fail offline, so each show falls back to the house interstitial.
        AdsManager.initFacebookBanner(caller, "fb-banner");
        AdsManager.initFacebookOnBackPressed(caller, "fb-back");
        idle();

        AdsManager.showBannerAd(caller);
        screen(InterstitialActivity.class).findViewById(R.id.gapInstall).performClick();
        assertClickHandled("0");
        // The banner path started only the interstitial and, through its install button, the store
        // intent; nothing else is queued.
        assertNull(shadowOf(app).getNextStartedActivity());

        AdsManager.showOnBackPressedAd(caller);
        screen(InterstitialActivity.class);
        // The back-pressed ad also finishes the calling activity.
        assertTrue(caller.isFinishing());
        AdsManager.onDestroy();
    }

    @Test
    public void restartAdAlternatesItsTwoFlows() {
        AdsManager.init(caller, "app-1", EvraRel.MATURITY_HIGH, EvraRel.NO_FILTER, "appnext-1", "fb-launch", false);
        AdsManager.initFacebookOnRestart(caller, "fb-restart");
        idle();
        AdsManagerSharedPreferences position = new AdsManagerSharedPreferences(app);

        // Flow 1 shows the house interstitial without a callback and moves the stored position to
        // 2.
        AdsManager.showOnRestartAd(caller);
        screen(InterstitialActivity.class);
        assertNull(GappShotConfig.callback);
        assertEquals(2, position.getAdManagerPosition());

        // Flow 2 sets a callback, which is visible after the close, and moves the position back to
        // 1.
        AdsManager.showOnRestartAd(caller);
        screen(InterstitialActivity.class).findViewById(R.id.gapClose).performClick();
        assertNotNull(GappShotConfig.callback);
        assertEquals(1, position.getAdManagerPosition());
    }
}
