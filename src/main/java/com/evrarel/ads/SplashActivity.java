/*
 * Launch screen opened by AdsManager.init. It shows the app's own icon and holds the user for
 * about nine seconds, then calls AdsManager.showOnLaunchAd, which shows the launch ad and finishes
 * this activity. The wait runs in a background task started in onCreate and cancelled in
 * onDestroy.
 */
package com.evrarel.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {

    private SplashAsyncTask splashAsyncTask;

    /**
     * Uses ContextCompat on API 23 and above and Resources.getColor below that. Both return the
     * resolved color value.
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Back presses are ignored so the user cannot leave before the launch ad gets its chance.
     */
    @Override
    public void onBackPressed() {
        //Nothing to do
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getColor(getApplicationContext(), R.color.gap_black_1001));
        }
        setContentView(R.layout.gap_a_splash);

        // If the icon lookup fails, the layout keeps its own image.
        try {
            ImageView AppIcon = findViewById(R.id.splashIcon);
            Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
            if ((icon != null) && (AppIcon != null)) {
                AppIcon.setImageDrawable(icon);
            }
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        splashAsyncTask = new SplashAsyncTask();
        // The thread pool executor keeps this wait from queueing behind other AsyncTasks on the
        // default serial executor.
        splashAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A rotation destroys this instance and the new one starts its own wait, so this wait ends
     * without a hand-off.
     */
    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the sleeping thread, so doInBackground returns false. A
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so a destroyed instance
        // shows no ad.
        splashAsyncTask.cancel(true);
        super.onDestroy();
    }

    private class SplashAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isWaiting = true;

            // counter climbs from 0 to 8 over eight passes, and the ninth pass clears the flag.
            // Each of the nine passes sleeps one second, about nine seconds in all.
            int counter = 0;

            while (isWaiting) {
                if (counter < 8) {
                    counter++;
                } else {
                    isWaiting = false;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                    return false;
                }
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean finished) {
            // isFinishing guards both branches, so a splash already closing neither shows the ad
            // nor calls finish again.
            if ((!isFinishing()) && (finished)) {
                AdsManager.showOnLaunchAd(SplashActivity.this);
            } else if (!isFinishing()) {
                finish();
            }
        }
    }
}
