/*
 * Starts a local ad server on the port the app's settings name, then launches whatever activity
 * the manifest marks as the launcher and dumps the visible screen to standard output. The server
 * must be running before setup() because anything the activity requests while it is created goes
 * to that port. It is stopped in finally, so a failed launch does not leave the port bound for the
 * next test. print() walks the window's decor view depth-first and prints one line per toolbar,
 * WebView or non-empty text.
 */
package com.obriria.nightlamppro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * The start: opens the app as a tap on its icon would (the manifest's launcher activity under
 * Robolectric, with the ad server stand-in running) and prints what the screen then shows.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        AdServer server = new AdServer(AdServer.defaultPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest's MAIN/LAUNCHER entry, so this follows
            // whichever activity is declared there rather than a fixed class.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs the work the activity posted to the main looper while it was created, so the
            // tree printed next includes its effects.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getLocalClassName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * An invisible view hides its whole subtree, and a Toolbar prints only its title without
     * visiting its children. A Button is a TextView, so it prints as "Button: OK" under its own
     * simple class name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            System.out.println("Toolbar: " + ((Toolbar) view).getTitle());
            return;
        }
        // WebView extends ViewGroup, so it is tested before the ViewGroup branch; otherwise its
        // internal children would be walked instead of its URL printed.
        if (view instanceof WebView) {
            System.out.println("WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
