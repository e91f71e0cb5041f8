/*
 * Persists the last downloaded ad list and turns it back into AdObjects. save replaces the JSON
 * and the country together. getAds parses on every call, so each read sees the latest save and
 * returns fresh objects. getAd draws one of them at random for the interstitial.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import objects.AdObject;

/**
 * The house ads last loaded from the ad server, kept as the server's JSON array with the country
 * they were loaded for.
 */
public class AdRepository {

    /**
     * One shared generator for all random picks.
     */
    private static final Random RANDOM = new Random();

    public static void save(Context context, String ads, String country) {
        // One editor covers both keys, so the ads and their country are applied together.
        preferences(context).edit().putString("ads", ads).putString("country", country).apply();
    }

    public static List<AdObject> getAds(Context context) {
        SharedPreferences preferences = preferences(context);
        List<AdObject> ads = new ArrayList<>();
        String country = preferences.getString("country", null);
        try {
            // When nothing is stored, the default reads as an empty array and gives an empty list.
            JSONArray array = new JSONArray(preferences.getString("ads", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AdObject ad = new AdObject();
                // getString throws when packageName is missing. The catch sits outside the loop,
                // so parsing stops at that entry and the ads read before it are returned. The
                // other fields use optString and become empty strings when missing.
                ad.setPackageName(json.getString("packageName"));
                ad.setName(json.optString("name"));
                ad.setDescription(json.optString("description"));
                ad.setDeveloperId(json.optString("developerId"));
                ad.setPlatform(json.optString("platform"));
                // Every ad gets the country the list was loaded for, not a value from its own
                // JSON.
                ad.setCountry(country);
                ads.add(ad);
            }
        } catch (JSONException ignored) {
        }
        return ads;
    }

    /**
     * One of the stored ads at random; null when none is stored.
     */
    public static AdObject getAd(Context context) {
        List<AdObject> ads = getAds(context);
        // nextInt(size) gives 0 to size - 1; with 5 ads, one of indexes 0..4.
        return ads.isEmpty() ? null : ads.get(RANDOM.nextInt(ads.size()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gap_ads", Context.MODE_PRIVATE);
    }
}
