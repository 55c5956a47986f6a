/*
 * A WebView shows the settings page for the league id passed to create. On each start it requests
 * a one-time token through UserData.doGetOTT. When that succeeds while the fragment is still
 * attached, it loads the page with the league id and token in the URL and shows the activity's
 * progress overlay until the page finishes. The host must be BeldaRixHome, and mActivity is
 * cleared on detach so the asynchronous callbacks can tell the fragment has gone.
 */
package com.beldarix.beldarix2015.fragment.mercato;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.service.Analytics;

import org.json.JSONObject;

public class MercatoSettingsFragment extends Fragment {

    public static final String TAG = "UserAccountProfileFragment";

    private WebView webView;
    private long legaId;

    public BeldaRixHome mActivity;
    public String mReferral;

    /**
     * The league id and analytics referral travel as arguments so they survive recreation;
     * onCreate reads them back.
     */
    public static MercatoSettingsFragment create(long legaId, String referral) {
        MercatoSettingsFragment f = new MercatoSettingsFragment();
        Bundle b = new Bundle();
        b.putLong("idLega", legaId);
        b.putString("referral", referral);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            mActivity = (BeldaRixHome) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        legaId = getArguments().getLong("idLega");
        mReferral = getArguments().getString("referral");

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows only the title.
        menu.clear();
        // set title
        mActivity.setTitle(this, getString(R.string.impostazioni_mercato), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview_card, container, false);

        webView = rootView.findViewById(R.id.webview);
        // The page needs JavaScript, and skipping the cache makes each load fetch the current
        // settings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        final WebViewClient client = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page can finish loading after detach, when mActivity is null.
                if (mActivity != null) {
                    mActivity.hideProgressOverlay();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true marks the navigation
                // as handled.
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(client);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.Screen.with(mActivity)
                .name("s_impostazioniMercato")
                .referral(mReferral)
                .send();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so returning to the fragment fetches a new token and reloads
        // the page.
        UserData.doGetOTT(mActivity, new APIListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // The response may arrive after detach, when there is no activity to update.
                if (mActivity == null) {
                    return;
                }
                String ott = data.optString("ott");

                webView.loadUrl("https://www.fantasy-league.example/fantacalcio/impostazioni-mercato/" + legaId + "?showContentOnly=1&ott=" + ott + "&os=android&token=YOUR_TOKEN");
                // The overlay shown here is hidden by the client's onPageFinished.
                mActivity.showProgressOverlay(true);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError() {

            }
        });
    }
}
