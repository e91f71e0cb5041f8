/*
 * Reuses the interstitial screen and resizes its ad box afterwards. It reports clicks as type 2
 * and records closes in customClosed instead of interstitialClosed.
 */
package activities;

import android.os.Bundle;
import android.view.View;

import com.evrarel.ads.R;

import config.GappShotConfig;

/**
 * The interstitial with its ad box sized GappShotConfig.customWidth x customHeight dp.
 */
public class InterstitialCustomActivity extends InterstitialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFinishing is true when the parent already closed for lack of ads, in which case gapBox
        // was never inflated. Example: 300 x 250 dp at density 2.0 gives 600 x 500 px.
        if (!isFinishing() && GappShotConfig.customWidth != null && GappShotConfig.customHeight != null) {
            float density = getResources().getDisplayMetrics().density;
            View box = findViewById(R.id.gapBox);
            box.getLayoutParams().width = Math.round(GappShotConfig.customWidth * density);
            box.getLayoutParams().height = Math.round(GappShotConfig.customHeight * density);
        }
    }

    @Override
    String adType() {
        return "2";
    }

    @Override
    void setClosed(boolean clicked) {
        GappShotConfig.customClosed = clicked;
    }
}
