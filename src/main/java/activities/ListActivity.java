/*
 * Shows every stored ad, each in its own inflated gap_a_ad row inside gapList, in stored order.
 * Clicks are reported as type 1 and closes are recorded in listClosed.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.ads.R;

import java.util.List;

import config.GappShotConfig;

import objects.AdObject;

import util.AdRepository;

/**
 * Every stored house ad in a list; closes at once when none is stored.
 */
public class ListActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<AdObject> ads = AdRepository.getAds(this);
        if (ads.isEmpty()) {
            close(false);
            return;
        }
        setUp(R.layout.gap_a_list);
        ViewGroup list = findViewById(R.id.gapList);
        for (AdObject ad : ads) {
            // Inflating with attachToRoot false gives the row the list's layout params without
            // adding it. The explicit addView then adds the row, and bindAd fills it afterwards.
            View item = getLayoutInflater().inflate(R.layout.gap_a_ad, list, false);
            list.addView(item);
            bindAd(item, ad);
        }
    }

    @Override
    String adType() {
        return "1";
    }

    @Override
    void setClosed(boolean clicked) {
        GappShotConfig.listClosed = clicked;
    }
}
