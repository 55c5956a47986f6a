/*
 * Shows a web page in a DialogFragment. create stores the URL in the fragment's arguments, which
 * the framework restores when the fragment is re-created. onCreateView loads that URL in a
 * JavaScript-enabled WebView and hides the progress view when a page finishes. onStart stretches
 * the dialog window to the full screen.
 */
package com.beldarix.beldarix2015.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beldarix.beldarix2015.R;

/**
 * Dialog showing a web page (league prizes, rules, competitions, live auction); links open
 * inside it.
 */
public class WebViewDialog extends DialogFragment
{
    private static final String ARG_URL = "url";

    public static WebViewDialog create(String url)
    {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // getDialog is null when the fragment is not shown as a dialog, so the title request is
        // skipped in that case.
        if (getDialog() != null)
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_webview, container, false);
        final View progress = view.findViewById(R.id.progress);
        WebView webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView. onPageFinished runs
        // for every page, and after the first load the progress view simply stays gone.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getArguments() != null ? getArguments().getString(ARG_URL, "") : "");
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The size is set after super.onStart, when the dialog and its window exist. The window is
        // null when there is no dialog or no window yet, and then nothing is resized.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
