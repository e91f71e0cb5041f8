/*
 * Base of the three house-ad screens. A subclass's onCreate calls setUp with its layout, then
 * bindAd for each ad view. The install button runs install, which opens the store, reports the
 * click, sets the install-check alarm and closes with clicked true. The close button and Back
 * close with false. close records the outcome through the subclass's setClosed before it finishes
 * the screen and calls the shared callback in GappShotConfig, so the stored flag is already
 * current when the callback runs.
 */
package activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evrarel.ads.EvraRel;
import com.evrarel.ads.R;
import com.evrarel.ads.SplashActivity;

import config.GappShotConfig;

import events.ClickEventTracker;
import events.EventAlarmScheduler;

import objects.AdObject;

import util.StoreLauncher;

/**
 * What the house-ad screens share: colours by GappShotConfig.themeStyle, the install button, and
 * closing with the callback told whether the ad was clicked.
 */
abstract class AdActivity extends AppCompatActivity {

    /**
     * "0" interstitial, "1" list, "2" custom.
     */
    abstract String adType();

    /**
     * Stores in GappShotConfig whether this format last closed through a click.
     */
    abstract void setClosed(boolean clicked);

    /**
     * Sets the layout, its colours and its close button.
     */
    void setUp(int layout) {
        setContentView(layout);
        // The background takes the theme's colour and bindAd gives text the opposite one: the
        // white theme gives black text on white, and any other theme gives white text on black.
        findViewById(R.id.gapRoot).setBackgroundColor(SplashActivity.getColor(this, isWhite() ? R.color.gap_white_1001 : R.color.gap_black_1001));
        findViewById(R.id.gapClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(false);
            }
        });
    }

    /**
     * Shows the ad in a gap_a_ad view.
     */
    void bindAd(View view, final AdObject ad) {
        int textColor = SplashActivity.getColor(this, isWhite() ? R.color.gap_black_1001 : R.color.gap_white_1001);
        TextView name = view.findViewById(R.id.gapName);
        TextView description = view.findViewById(R.id.gapDescription);
        name.setText(ad.getName());
        name.setTextColor(textColor);
        description.setText(ad.getDescription());
        description.setTextColor(textColor);
        view.findViewById(R.id.gapInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                install(ad);
            }
        });
    }

    /**
     * Order matters here: the ad type is stamped on the ad first, because the click report and the
     * alarm read it back through getAdType.
     */
    private void install(AdObject ad) {
        ad.setAdType(adType());
        StoreLauncher.go(this, ad.getPackageName());
        new ClickEventTracker(this).click(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(),
                ad.getCountry(), ad.getAdType());
        // Each format gets its own alarm request code, 3002 plus the numeric ad type: 3002 for the
        // interstitial, 3003 for the list, 3004 for the custom one. A click in one format
        // therefore never replaces the pending check of another.
        new EventAlarmScheduler(this, 3002 + Integer.parseInt(adType()))
                .startAlarm(ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());
        close(true);
    }

    void close(boolean clicked) {
        setClosed(clicked);
        finish();
        // The callback is process-wide and may be null, so it is checked before use.
        if (GappShotConfig.callback != null) {
            GappShotConfig.callback.onClose(clicked);
        }
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    private boolean isWhite() {
        return EvraRel.THEME_COLOR_STYLE_WHITE.equals(GappShotConfig.themeStyle);
    }
}
