package com.beldarix.beldarix2015.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

/**
 * The illustrated tutorials (e.g. "live": how live votes and projections work) are web pages shown
 * in a dialog. A tutorial is shown once; force shows it again (the legend menu).
 */
public class Tutorial {
    private static final String PREFS = "tutorial_prefs";
    private static final String URL = "https://www.app.example/tutorial/%s?showContentOnly=1&os=android";

    public static void loadTutorial(Activity activity, boolean force, String name) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!force && prefs.getBoolean(name, false))
            return;
        prefs.edit().putBoolean(name, true).apply();

        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(String.format(URL, name));
        new AlertDialog.Builder(activity)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
