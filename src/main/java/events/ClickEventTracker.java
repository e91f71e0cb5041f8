/*
 * Turns an ad click into a click event for the ad server. click packs the ad's fields and this
 * app's id into name and value pairs, and send runs AdLoader.request with them on the thread pool,
 * so the caller never waits on the network. EventAlarmReceiver also uses send for install events.
 */
package events;

import android.content.Context;
import android.os.AsyncTask;

import config.GappShotConfig;

import loader.AdLoader;

/**
 * Reports a click on a house ad to the ad server.
 */
public class ClickEventTracker {

    private final Context context;

    public ClickEventTracker(Context context) {
        // Holding the application context keeps the background request from referencing a
        // finishing activity.
        this.context = context.getApplicationContext();
    }

    public void click(String developerId, String platform, String packageName, String country, String adType) {
        send(context, "click", "app", GappShotConfig.appId, "developer", developerId, "platform", platform,
                "package", packageName, "country", country, "type", adType);
    }

    /**
     * Sends the event to the ad server in the background; a failed request is dropped.
     */
    static void send(final Context context, final String event, final String... fields) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Any failure, from the network or from a non-200 status, is swallowed here, and
                // the shown code never retries the event.
                try {
                    AdLoader.request(context, event, fields);
                } catch (Exception ignored) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
