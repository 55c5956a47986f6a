/*
 * Shows one league's live auction page in a WebView; the league id arrives as the "idlega" extra.
 * onCreate sets up the WebView and then asks the server for a one-time token through
 * UserData.doGetOTT. Only when that succeeds is liveUrl built from the league id and the token and
 * loaded, with a progress overlay that is hidden again when the page finishes. Links to any other
 * path open in a custom tab. The menu can reload the page, or open it in a browser with a fresh
 * token and close this screen. Back and home both ask for confirmation before finishing.
 */
package com.beldarix.beldarix2015.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.view.Overlay;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;

import org.json.JSONObject;

public class BeldaRixAstaLive extends BeldaRixActivity {
    /**
     * Stays null until the token request succeeds. handleUrl parses it to compare paths.
     */
    private String liveUrl;
    private WebView webView;
    /**
     * Read from the "idlega" extra in onCreate and placed in both auction URLs.
     */
    private long leagueId;

    private final static String TAG = BeldaRixAstaLive.class.toString();

    // Keeps the live auction page in the WebView; any other link opens in a custom tab.
    private boolean handleUrl(Uri uri) {
        Log.v(TAG, String.valueOf(uri.getPath()));

        // Only paths are compared, so a link to the same page with a different query, such as
        // another token, stays in the WebView. Returning false lets the WebView load it.
        if (Uri.parse(liveUrl).getPath().equals(uri.getPath())) {
            return false;
        } else {
            startChromeCustom(uri.toString());
            return true;
        }
    }

    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar that was just set, so these calls have an action
        // bar to act on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.asta_live);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v(TAG, "onActivityResult "+requestCode+" "+resultCode);
    }

    /**
     * Back does not close the screen directly. Only the positive button finishes the activity; the
     * negative one just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .setTitle(R.string.asta_exit)
                .setMessage(R.string.asta_exit_confirm)
                .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                    }
                })
                .build()
                .show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null here. getLong returns 0 when "idlega" is absent.
        leagueId = this.getIntent().getExtras().getLong("idlega");

        // Any exception during setup is only printed, and initToolbar still runs afterwards.
        try {
            setContentView(R.layout.activity_astalive_wv);
            webView = findViewById(R.id.webview);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            // JavaScript, DOM storage and database storage are enabled for the page. LOAD_NO_CACHE
            // fetches every resource from the network.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setDatabaseEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.setWebChromeClient(new WebChromeClient());
            // Both shouldOverrideUrlLoading overloads are overridden, the String form for
            // platforms before API 24 and the WebResourceRequest form from API 24 on, so every
            // link passes through handleUrl.
            webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Hides the overlay that onSuccess shows before it loads the page.
                            Overlay.hideProgressOverlay();
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Uri uri = Uri.parse(url);
                            return handleUrl(uri);
                        }

                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            Uri url = request.getUrl();
                            return handleUrl(url);
                        }
                    }
            );

            // The page loads only after the token arrives. onStart and onError do nothing, so
            // nothing is loaded unless onSuccess runs.
            UserData.doGetOTT(this, new APIListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    String ott = response.optString("ott");
                    // For example, league 42 with token "abc" gives a URL ending in
                    // "?ID_Lega=42&ott=abc".
                    liveUrl = "https://www.fantasy.example/pages/asta-live/main.php?ID_Lega=" + leagueId + "&ott=" + ott;
                    Overlay.showProgressOverlay(BeldaRixAstaLive.this, false, null);
                    webView.loadUrl(liveUrl);
                }

                @Override
                public void onError() {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items use SHOW_AS_ACTION_ALWAYS so they sit on the toolbar rather than in the
        // overflow menu, with text when there is room.
        super.onCreateOptionsMenu(menu);
        MenuItem refresh = menu.add(0, R.id.action_asta_live_refresh, 0, R.string.refresh);
        refresh.setIcon(R.drawable.ic_refresh_white_48dp);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem live = menu.add(0, R.id.action_asta_live, 0, R.string.open_in_browser);
        live.setIcon(R.drawable.ic_open_in_browser_white_48dp);
        live.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null if setup in onCreate threw before findViewById returned.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button goes through onBackPressed, so it asks the same confirmation.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_asta_live:
                new MaterialDialog.Builder(this)
                        .setTitle(R.string.asta_open_in_browser)
                        .setMessage(R.string.asta_open_in_browser_confirm)
                        .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // A fresh token is requested for the browser rather than reusing
                                // the one in liveUrl. The dialog is dismissed at once, and the
                                // activity finishes only when the token arrives.
                                UserData.doGetOTT(BeldaRixAstaLive.this, new APIListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        String ott = response.optString("ott");
                                        String url = "https://www.fantasy.example/pages/asta-live/main.php?ID_Lega=" + leagueId + "&ott=" + ott;
                                        startChromeCustom(url);
                                        finish();
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                                di.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                            }
                        })
                        .build()
                        .show();
                return true;
            case R.id.action_asta_live_refresh:
                // Reloads the current page with the token already in its URL, without requesting a
                // new one.
                webView.reload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from a custom tab logs the screen again.
        Analytics.Screen.with(this).name("s_astalive").send();
    }

    /**
     * Title and progress hooks do nothing here. The toolbar title is set in initToolbar, and
     * loading progress uses Overlay.
     */
    @Override
    public void setTitle(Fragment frag, CharSequence title, CharSequence subtitle) {
    }

    @Override
    public void setTitle(Fragment frag, CharSequence title, CharSequence subtitle, Drawable icon) {
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    /**
     * This version has no try/catch, unlike the base one, so a missing browser throws
     * ActivityNotFoundException to the caller.
     */
    @Override
    public void startBrowserIntent(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Uses the same builder settings as the base class's startChromeCustomIntent.
     */
    public void startChromeCustom(String url){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.enableUrlBarHiding();
        builder.setToolbarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this,Uri.parse(url));
    }

    /**
     * Unlike the base one-argument form, logout here only clears the user session; the filters,
     * the cache directory and the team list are left as they are.
     */
    @Override
    public void startUserActivity(boolean logout){
        if(logout) UserData.getInstance(this).cleanUserSession();
        Intent intent = new Intent(this, BeldaRixUser.class);
        startActivityForResult(intent, BeldaRixActivity.ACTIVITY_USER);
    }
}
