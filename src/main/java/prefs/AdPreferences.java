/*
 * Wraps two stores: gap_preferences for the country and the ad_type counter, and the default
 * preferences for the consent flag. Both live in static fields shared by every instance, so
 * creating an instance with a context replaces the stores for all of them.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The house ads' stored country and format counter, and the app's consent to collect data. The
 * stores opened from the last non-null context are kept, so a null context still reads and
 * writes them.
 */
public class AdPreferences {

    private static SharedPreferences preferences;
    private static SharedPreferences defaults;

    public AdPreferences(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences("gap_preferences", Context.MODE_PRIVATE);
            defaults = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * True once the app's privacy policy was accepted (the flag that PolicyPreferences writes).
     */
    public boolean grantedCollectData() {
        // Uses the same key and default as PolicyPreferences, so it returns false until the policy
        // is accepted.
        return defaults.getBoolean("policy_accepted", false);
    }

    public String getCountry() {
        // Null until a country has been saved.
        return preferences.getString("country", null);
    }

    public void setCountry(String country) {
        preferences.edit().putString("country", country).apply();
    }

    public int getAdType() {
        // Starts at 0 when nothing has been saved.
        return preferences.getInt("ad_type", 0);
    }

    public void saveAdType(int adType) {
        preferences.edit().putInt("ad_type", adType).apply();
    }
}
