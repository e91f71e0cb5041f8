/*
 * Checks the policy screens against the stored acceptance flag. PolicyActivity shows the remote
 * policy page with the screen kept on; OK stores acceptance and moves on to StartActivity, and
 * Cancel or Back only close. Once acceptance is stored, PolicyActivity forwards at once.
 * PolicySettingsActivity shows the same page and never changes the flag on any exit path. Both
 * screens replace the remote page with the bundled copy when no page finishes cleanly within five
 * seconds. Robolectric gives each test a fresh application, so the stored flag starts unset in
 * every test.
 */
package com.obriria.nightlamppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import preferences.PolicyPreferences;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    /**
     * REMOTE is the first URL both screens are expected to load, and BUNDLED is the raw-resource
     * copy they fall back to.
     */
    private static final String REMOTE = "http://www.appvendor.example/apps/nightlampro/policy.html";
    private static final String BUNDLED = "file:///android_res/raw/policy.html";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, and idle() runs only the tasks
     * that are already due. Delayed tasks such as the five-second fallback stay queued until a
     * test advances the clock.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String url(Activity activity) {
        // This is the URL the shadow recorded for the last load call; nothing is fetched or
        // rendered.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void firstLaunchShowsPolicyAndOkAcceptsAndOpensStart() {
        PolicyActivity policy = open(PolicyActivity.class);
        assertEquals(context.getString(R.string.app_name), title(policy));
        assertEquals(REMOTE, url(policy));
        assertTrue(keepsScreenOn(policy));

        policy.findViewById(R.id.btnOk).performClick();
        assertTrue(new PolicyPreferences(context).isPolicyAccepted());
        assertTrue(policy.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(policy).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        // The intent that PolicyActivity sent is passed on unchanged, so StartActivity sees
        // whatever extras it carried.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertEquals(context.getString(R.string.app_name), title(start));
        assertTrue(keepsScreenOn(start));
    }

    @Test
    public void cancelAndBackCloseWithoutAccepting() {
        PolicyActivity cancelled = open(PolicyActivity.class);
        cancelled.findViewById(R.id.btnCancel).performClick();
        // Each exit path gets its own instance because the first one is already finishing after
        // Cancel.
        PolicyActivity backed = open(PolicyActivity.class);
        backed.onBackPressed();

        assertTrue(cancelled.isFinishing());
        assertTrue(backed.isFinishing());
        assertFalse(new PolicyPreferences(context).isPolicyAccepted());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void acceptedLaunchGoesStraightToStart() {
        // Acceptance is stored before the activity is built, so it is already set when onCreate
        // runs.
        new PolicyPreferences(context).setPolicyAccepted(true);
        PolicyActivity policy = open(PolicyActivity.class);

        assertTrue(policy.isFinishing());
        // No view with this id exists, so the activity forwarded without showing the policy page.
        assertNull(policy.findViewById(R.id.webView));
        assertEquals(StartActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowPolicyAndOkUpAndBackCloseLeavingAcceptance() {
        PolicySettingsActivity ok = open(PolicySettingsActivity.class);
        // The settings screen is titled with the policy string rather than the app name.
        assertEquals(context.getString(R.string.policy), title(ok));
        assertEquals(REMOTE, url(ok));
        ok.findViewById(R.id.btnOk).performClick();
        PolicySettingsActivity up = open(PolicySettingsActivity.class);
        // Clicking android.R.id.home stands for tapping the toolbar's Up arrow.
        shadowOf(up).clickMenuItem(android.R.id.home);
        PolicySettingsActivity backed = open(PolicySettingsActivity.class);
        backed.onBackPressed();

        assertTrue(ok.isFinishing());
        assertTrue(up.isFinishing());
        assertTrue(backed.isFinishing());
        // None of the three exits stores acceptance, not even OK.
        assertFalse(new PolicyPreferences(context).isPolicyAccepted());
    }

    @Test
    public void bundledPolicyLoadsOnlyWhenNoPageFinishedWithinFiveSeconds() {
        // The same timing rules are checked against both screens.
        for (Class<? extends Activity> type : java.util.List.of(PolicyActivity.class, PolicySettingsActivity.class)) {
            Activity slow = open(type);
            WebView webView = slow.findViewById(R.id.webView);
            // Robolectric's WebView loads nothing, so the client's callbacks are invoked by hand
            // to stand for the page load.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, REMOTE, null);
            // idleFor advances the main looper's clock and runs the tasks that become due. At 4999
            // ms the URL is still REMOTE, and one more millisecond (5000 ms in total) triggers the
            // fallback, which pins the limit at exactly five seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertEquals(REMOTE, url(slow));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(BUNDLED, url(slow));

            Activity finished = open(type);
            webView = finished.findViewById(R.id.webView);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onPageStarted(webView, REMOTE, null);
            // The page finishes before five seconds, so waiting the full five seconds afterwards
            // leaves REMOTE in place.
            client.onPageFinished(webView, REMOTE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(REMOTE, url(finished));

            // Offline, the remote page finishes as an error page, which is no policy.
            Activity offline = open(type);
            webView = offline.findViewById(R.id.webView);
            client = shadowOf(webView).getWebViewClient();
            client.onPageStarted(webView, REMOTE, null);
            // The error is reported before onPageFinished, so the finished callback alone must not
            // count as success.
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", REMOTE);
            client.onPageFinished(webView, REMOTE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(BUNDLED, url(offline));
        }
    }
}
