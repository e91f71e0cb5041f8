/*
 * Persists a single int in the private gap_ads_manager preferences, so the alternation between the
 * two restart flows survives app restarts.
 */
package com.evrarel.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which of the two restart flows AdsManager.showOnRestartAd runs next (1 or 2).
 */
public class AdsManagerSharedPreferences {

    private static final String POSITION = "ad_manager_position";

    private final SharedPreferences preferences;

    public AdsManagerSharedPreferences(Context context) {
        preferences = context.getSharedPreferences("gap_ads_manager", Context.MODE_PRIVATE);
    }

    public int getAdManagerPosition() {
        // A fresh install starts with flow 1.
        return preferences.getInt(POSITION, 1);
    }

    public void setAdManagerPosition(int position) {
        // apply changes the in-memory value at once and writes to disk in the background.
        preferences.edit().putInt(POSITION, position).apply();
    }
}
