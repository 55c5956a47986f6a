/*
 * Shows a league-management web page inside a WebView. onStart asks UserData.doGetOTT for a
 * one-time token. On success it builds the page URL from the league id stored in the arguments and
 * that token, loads it and shows the activity's progress overlay, which the WebViewClient hides
 * when the page finishes. mActivity is set in onAttach and cleared in onDetach, and both async
 * callbacks check it for null. A back press starts a refresh of the league's team data through
 * LegheData.
 */
package com.beldarix.beldarix2015.fragment.settings;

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
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.util.Ads;

import org.json.JSONObject;

public class SettingsFLeagueWebFragment extends Fragment implements IOnBackPressed {

    public static final String TAG = "UserAccountProfileFragment";

    private WebView webView;
    private long leagueId;

    public BeldaRixHome mActivity;

    /**
     * Stores the league id under the key "idlega", which onCreate reads back, so the two keys must
     * match; a fragment built without this factory has no arguments, and getArguments() would then
     * be null in onCreate.
     */
    public static SettingsFLeagueWebFragment create(long id) {
        SettingsFLeagueWebFragment fragment = new SettingsFLeagueWebFragment();
        Bundle args = new Bundle();
        args.putLong("idlega", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Any host that is not a BeldaRixHome fails this cast, and the exception is rethrown
            // with a message.
            mActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong returns 0 when the key is missing, so the URL would then use league id 0.
        leagueId = getArguments().getLong("idlega");
        setHasOptionsMenu(true);

        // mActivity is non-null here because onAttach always runs before onCreate.
        if (!mActivity.purchaseNoAds()) {
            Ads.show(mActivity);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items added by the activity or other fragments, so this screen shows only the
        // title and no actions.
        menu.clear();
        mActivity.setTitle(this, getString(R.string.gestione_lega), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_webview_card, container, false);

        webView = v.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes every load go to the network, so the page always shows the server's
        // current state.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false); // disables fading scrollbar


        webView.setWebChromeClient(new WebChromeClient());
        // Keeps link navigation inside this WebView: the client loads the new URL itself and
        // returns true, so the request does not leave the app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The page can finish loading after the fragment is detached, when mActivity is
                // already null.
                if (mActivity != null) {
                    mActivity.hideProgressOverlay();
                }

            }

        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A token is requested on every start; onStart and onError are empty, so on failure
        // nothing loads and no overlay appears.
        UserData.doGetOTT(mActivity, new APIListener() {

            public void onStart() {
            }

            public void onError() {
            }

            public void onSuccess(JSONObject val) {

                // The response can arrive after onDetach has cleared mActivity.
                if (mActivity == null) {
                    return;
                }

                // optString returns an empty string when "ott" is absent, so the URL is then built
                // with an empty token.
                String ott = val.optString("ott");
                String url = "https://www.fantasy-league.example/fantacalcio/gestione-lega/" + leagueId + "?showContentOnly=1&ott=" + ott + "&os=android&token=API_TOKEN_PLACEHOLDER";

                webView.loadUrl(url);

                // The overlay is shown only after loading starts, and onPageFinished hides it.
                mActivity.showProgressOverlay(true);

            }

        });
    }

    @Override
    public boolean onBackPressed() {

        LegheData.doGetLgSquadre( this.mActivity, true, false);

        // Always returns false after starting the refresh.
        return false;
    }

}
