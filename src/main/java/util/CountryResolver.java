/*
 * Picks a country code from telephony data and falls back to the locale when no two-letter code is
 * available.
 */
package util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryResolver {

    /**
     * The SIM's country, else the network's, else the default locale's, as an upper-case
     * two-letter code.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            // A null or empty value fails isCode, so an unset SIM falls through to the network.
            // Example: SIM "" and network "it" give "IT".
            if (!isCode(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (!isCode(country)) {
            // Locale.getCountry can be empty, in which case an empty string is returned.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language.
        return country.toUpperCase(Locale.US);
    }

    private static boolean isCode(String country) {
        return country != null && country.length() == 2;
    }
}
