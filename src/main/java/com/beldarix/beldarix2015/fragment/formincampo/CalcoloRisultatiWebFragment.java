/*
 * Shows a league's result-management web page inside a WebView. Each onStart asks
 * UserData.doGetOTT for a one-time token; on success it loads a page URL built from leagueId and
 * that token, and shows the progress overlay. The WebViewClient hides the overlay when a page
 * finishes and keeps every link inside the WebView. onCreateView configures the WebView before
 * onStart uses it.
 */
package com.beldarix.beldarix2015.fragment.formincampo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.UserData;

import org.json.JSONObject;

public class CalcoloRisultatiWebFragment extends Fragment {

    // Stores a reference to the parent Activity
    public BeldaRixHome mActivity;
    private WebView webView;
    private long leagueId;

    public CalcoloRisultatiWebFragment() {
    }

    public static CalcoloRisultatiWebFragment create(long leagueId) {
        final Bundle args = new Bundle();
        args.putLong("idlega", leagueId);
        CalcoloRisultatiWebFragment calcoloris = new CalcoloRisultatiWebFragment();
        calcoloris.setArguments(args);
        return calcoloris;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the arguments
        leagueId = getArguments().getLong("idlega");

        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs after super, so any item added there is also removed before the title is set.
        menu.clear();
        mActivity.setTitle(this, getString(R.string.gestione_lega), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview_card, container, false);
        webView = rootView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every load comes from the network, never from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page can finish after detach, when there is no activity to update.
                if (mActivity != null) {
                    mActivity.hideProgressOverlay();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and reports it as handled, so navigation
                // never leaves the app; each finished page hides the overlay again.
                view.loadUrl(url);
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the page is reloaded with a newly requested token each time the
        // fragment becomes visible.
        UserData.doGetOTT(mActivity, new APIListener() {
            @Override
            public void onSuccess(JSONObject jdata) {
                if (mActivity == null) {
                    return;
                }
                // optString returns an empty string when the response has no "ott".
                String ott = jdata.optString("ott");

                webView.loadUrl("https://www.league-site.example/fantacalcio/gestione-lega/risultati/" + leagueId
                        + "?showContentOnly=1&ott=" + ott + "&os=android&token=YOUR_API_TOKEN");
                // The overlay appears after the load is queued, and onPageFinished hides it.
                mActivity.showProgressOverlay(true);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onStart() {
            }
        });
    }
}
