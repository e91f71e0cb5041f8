/*
 * Reads and writes one boolean in the app's default SharedPreferences.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the privacy policy was accepted. Kept in the default SharedPreferences under
 * "policy_accepted", where the house-ad library reads it as consent to collect data.
 */
public class PolicyPreferences {

    private static final String POLICY_ACCEPTED = "policy_accepted";

    private final SharedPreferences preferences;

    public PolicyPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPolicyAccepted() {
        // False until the flag is first written.
        return preferences.getBoolean(POLICY_ACCEPTED, false);
    }

    public void setPolicyAccepted(boolean accepted) {
        // apply changes the in-memory value at once, so AdPreferences sees the new value right
        // away, while the disk write happens in the background.
        preferences.edit().putBoolean(POLICY_ACCEPTED, accepted).apply();
    }
}
