/*
 * Shows a policy page in a WebView and keeps the user on it until they accept or decline, or
 * forwards straight to StartActivity when acceptance is already stored in PolicyPreferences.
 * onCreate picks the bundled page on API 17 to 20 and a remote page on other levels, and the
 * WebViewClient loads the bundled copy when no page has loaded within 5000 ms of a page start.
 * Accepting stores the flag and opens StartActivity, while Cancel and Back only finish. onDestroy
 * cancels pending fallback checks before destroying the WebView.
 */
package com.obriria.nightlamppro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helpers.StartupHelper;

import preferences.PolicyPreferences;

import utils.ColorHelper;

public class PolicyActivity extends AppCompatActivity {

    /**
     * Stays null when acceptance is already stored, since no layout is set then, so clearWebView
     * skips it.
     */
    private WebView webView;
    /**
     * True once any page finishes without an error; the delayed fallback checks read it to decide
     * whether to load the bundled copy.
     */
    private boolean pageLoaded;
    /**
     * Cleared at each page start and set by an error, so onPageFinished can tell whether the page
     * that just finished failed.
     */
    private boolean pageFailed;
    /**
     * One handler holds every fallback check, so clearWebView can cancel them all with a single
     * call.
     */
    private final Handler handler = new Handler();
    private WebViewClient webViewClient = new WebViewClient() {

        // Each page start schedules a check 5000 ms later that loads the bundled copy if no page
        // has loaded yet. The fallback load starts a page too, so it schedules another check,
        // which does nothing once any page has loaded.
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

        // Set once and never reset, so after the first page loaded without an error no later
        // check replaces what is shown.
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
        // Any Throwable is swallowed here, so a failure leaves the activity open with whatever
        // part of the screen was already set up.
        try {
            super.onCreate(savedInstanceState);

            final PolicyPreferences preferences = new PolicyPreferences(this);
            new StartupHelper(this);

            // With acceptance stored, no layout is set and the activity only forwards to
            // StartActivity.
            if (preferences.isPolicyAccepted()) {
                openStartActivity();
            } else {
                setContentView(R.layout.activity_policy);
                pageLoaded = false;

                /** Cambia la barra de notificaciones */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
                }

                setupToolbar();
                this.webView = findViewById(R.id.webView);
                // Posting defers the WebView setup to a later pass of the main looper, after
                // onCreate has returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            if (webView != null) {
                                // API 19, for example, gives 19 >= 17 and 19 < 21, so it loads the
                                // bundled page with caching off; API 23 fails the second test and
                                // loads the remote page with default caching. Both branches
                                // install the same client, so the fallback applies either way.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                                    webView.getSettings().setAppCacheEnabled(false);
                                    webView.getSettings().setUseWideViewPort(true);
                                    webView.getSettings().setLoadWithOverviewMode(true);
                                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    webView.setWebViewClient(webViewClient);
                                    webView.loadUrl("file:///android_res/raw/policy.html");
                                } else {
                                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                    webView.getSettings().setAppCacheEnabled(true);
                                    webView.getSettings().setUseWideViewPort(true);
                                    webView.getSettings().setLoadWithOverviewMode(true);
                                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    webView.setWebViewClient(webViewClient);
                                    webView.loadUrl("http://www.appvendor.example/apps/nightlampro/policy.html");
                                }
                            }
                        } catch (Throwable ex) {
                        }
                    }
                });

                // Acceptance is stored before leaving, so the next onCreate takes the forwarding
                // branch at once.
                findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setPolicyAccepted(true);
                        openStartActivity();
                    }
                });

                // Nothing is stored, so the policy page is shown again on the next launch.
                findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });
            }

        } catch (Throwable ex) {
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setTitleTextColor(ColorHelper.getColor(this, R.color.black));
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_launcher);
        }
    }

    /**
     * StartActivity is started and this activity finished only if the intent resolves; otherwise
     * nothing happens and this activity stays open.
     */
    private void openStartActivity() {
        try {
            Intent intent = new Intent(this, StartActivity.class);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                finishActivity();
            }
        } catch (Throwable ex) {
        }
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
        // Back acts like Cancel: it finishes without storing acceptance.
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
                // Destroy comes last because the WebView cannot be used once it has been
                // destroyed.
                webView.destroy();
            }
        } catch (Throwable ex) {
        }
    }

    private void finishActivity() {
        finish();
    }
}
