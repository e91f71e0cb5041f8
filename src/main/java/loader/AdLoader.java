/*
 * Fetches the house-ad list in the background and hands it to AdRepository. The constructor builds
 * the query pairs once. load runs request for the ads path on the thread pool, checks that the
 * body parses as a JSON array, then saves it on the main thread together with the country. request
 * is also the shared transport for ClickEventTracker's events.
 */
package loader;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrarel.ads.R;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.AdRepository;

/**
 * Loads the house ads for this app, country, maturity and filter from the ad server and stores
 * them for AdRepository. A failed load keeps the ads stored before.
 */
public class AdLoader {

    private final Context context;
    private final String country;
    private final String[] query;

    public AdLoader(Activity activity, String appId, String country, String maturity, String filter) {
        // Only the application context is kept, so the pending task does not hold on to the
        // activity.
        this.context = activity.getApplicationContext();
        this.country = country;
        // Alternating name and value entries. request reads them in pairs, so the array length
        // must stay even.
        this.query = new String[]{"app", appId, "country", country, "maturity", maturity, "filter", filter};
    }

    public void load() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String ads = request(context, "ads", query);
                    // Parsed only as a check: a body that is not a JSON array throws here and is
                    // treated like a failed request.
                    new JSONArray(ads);
                    return ads;
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String ads) {
                // Null means the load or the check failed. Nothing is written, so the previous ads
                // and their country stay.
                if (ads != null) {
                    AdRepository.save(context, ads, country);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * GET of the ad server's path (under the setting gap_api_url) with the query's name and value
     * pairs; returns the body of a 200 answer.
     */
    public static String request(Context context, String path, String... query) throws IOException {
        // The path is appended to gap_api_url as is, with no separator added.
        Uri.Builder uri = Uri.parse(context.getString(R.string.gap_api_url) + path).buildUpon();
        for (int i = 0; i < query.length; i += 2) {
            // A null value is sent as an empty parameter, and Uri.Builder encodes names and
            // values. Example: {"app","app-1","country",null} yields ?app=app-1&country=.
            uri.appendQueryParameter(query[i], query[i + 1] == null ? "" : query[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            // Any status but 200 becomes an IOException, so callers see the same failure as for a
            // network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and after every throw, releasing the connection.
            connection.disconnect();
        }
    }
}
