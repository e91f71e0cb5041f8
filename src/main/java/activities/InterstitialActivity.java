/*
 * Full-screen interstitial: it picks one stored ad at random through AdRepository, shows it in the
 * gapBox view, reports clicks as type 0 and records closes in interstitialClosed.
 */
package activities;

import android.os.Bundle;

import com.evrarel.ads.R;

import config.GappShotConfig;

import objects.AdObject;

import util.AdRepository;

/**
 * One stored house ad, full screen; closes at once when none is stored.
 */
public class InterstitialActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdObject ad = AdRepository.getAd(this);
        // Returning before setUp leaves no layout inflated, so subclasses must check isFinishing
        // before touching views.
        if (ad == null) {
            close(false);
            return;
        }
        setUp(R.layout.gap_a_interstitial);
        bindAd(findViewById(R.id.gapBox), ad);
    }

    @Override
    String adType() {
        return "0";
    }

    @Override
    void setClosed(boolean clicked) {
        GappShotConfig.interstitialClosed = clicked;
    }
}
