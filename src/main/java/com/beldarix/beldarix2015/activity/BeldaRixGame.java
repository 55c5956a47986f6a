package com.beldarix.beldarix2015.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.view.Overlay;

import org.json.JSONObject;

/**
 * The games page (Tag.GIOCHI), opened like the live auction: a one-time token, then the page in a
 * WebView.
 */
public class BeldaRixGame extends BeldaRixActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astalive_wv);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.giochi);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Overlay.hideProgressOverlay();
            }
        });
        UserData.doGetOTT(this, new APIListener() {
            @Override
            public void onStart() {
                Overlay.showProgressOverlay(BeldaRixGame.this, true, null);
            }

            @Override
            public void onSuccess(JSONObject json) {
                webView.loadUrl("https://www.fantasy.example/pages/giochi/main.php?ott=" + json.optString("ott"));
            }

            @Override
            public void onError() {
                Overlay.hideProgressOverlay();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle, Drawable icon) {
        setTitle(fragv, title, subtitle);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }
}
