/*
 * Shows the same policy page from the settings screen as a read-only view under a toolbar with an
 * Up arrow, with one OK button that closes it. The bundled page loads on API 17 to 20 and a remote
 * page on other levels, and the WebViewClient loads the bundled copy when no page has loaded
 * within 5000 ms of a page start. Nothing is stored: OK, Up and Back all just finish. onDestroy
 * cancels pending fallback checks before destroying the WebView.
 */
package com.obriria.nightlamppro;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helpers.StartupHelper;

import utils.ColorHelper;

public class PolicySettingsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and destroyed in clearWebView.
     */
    private WebView webView;
    /**
     * True once any page finishes without an error; read by the delayed fallback checks.
     */
    private boolean pageLoaded;
    private boolean pageFailed;
    /**
     * Holds every fallback check so clearWebView can drop them all at once.
     */
    private final Handler handler = new Handler();
    private WebViewClient webViewClient = new WebViewClient() {

        // Each page start schedules a check 5000 ms later that loads the bundled copy if no page
        // has loaded yet. Once any page loads, later checks do nothing.
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            pageFailed = false;
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (view != null && !pageLoaded) {
                            view.loadUrl("file:///android_res/raw/policy.html");
                        }
                    } catch (Throwable ex) {
                    }
                }
            }, 5000);
        }

        // An unreachable page still finishes, as an error page, which does not count as loaded.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageFailed = true;
        }

        // Only a finish without an error marks the page loaded, and the flag is never cleared, so
        // later fallback checks load nothing more.
        public void onPageFinished(WebView view, String url) {
            if (!pageFailed) {
                pageLoaded = true;
            }
        }
    };

    /////////////////
    //Events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings_policy);
            new StartupHelper(this);

            pageLoaded = false;

            /** Cambia la barra de notificaciones */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
            }

            setupToolbar();
            webView = findViewById(R.id.webView);
            // Posting defers the WebView setup to a later pass of the main looper, after onCreate
            // has returned.
            new Handler().post(new Runnable() {
                public void run() {
                    try {
                        if (webView != null) {
                            // Default caching and the app cache are on for every API level here;
                            // only the page chosen below depends on the level.
                            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                            webView.getSettings().setAppCacheEnabled(true);
                            webView.getSettings().setUseWideViewPort(true);
                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            webView.setWebViewClient(webViewClient);

                            // API 18, for example, passes both tests and gets the bundled page,
                            // while API 23 fails the second test and gets the remote page.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                webView.loadUrl("file:///android_res/raw/policy.html");
                            } else {
                                webView.loadUrl("http://www.appvendor.example/apps/nightlampro/policy.html");
                            }
                        }
                    } catch (Throwable ex) {
                    }
                }
            });

            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the screen; no preference is written.
                    finishActivity();
                }
            });

        } catch (Throwable ex) {
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.policy));
            toolbar.setTitleTextColor(ColorHelper.getColor(this, R.color.black));
            setSupportActionBar(toolbar);

            // Up display is turned on, then the navigation icon is swapped for the back icon; its
            // presses arrive as android.R.id.home in onOptionsItemSelected.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            toolbar.setNavigationIcon(R.mipmap.ic_back);
        }
    }

    /////////////////
    //Options Menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the toolbar's navigation icon and closes the screen; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            clearWebView();
            super.onDestroy();
        } catch (Throwable ex) {
            super.onDestroy();
            clearWebView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as OK and Up.
        finishActivity();
    }

    /////////////////
    //Methods

    private void clearWebView() {
        try {
            // Drops a pending fallback check, which would load into the destroyed WebView.
            handler.removeCallbacksAndMessages(null);
            if (webView != null) {
                // Passing false clears only the in-memory cache and leaves the cache files on
                // disk.
                webView.clearCache(false);
                webView.destroyDrawingCache();
                webView.destroy();
            }
        } catch (Throwable ex) {
        }
    }

    private void finishActivity() {
        finish();
    }
}
