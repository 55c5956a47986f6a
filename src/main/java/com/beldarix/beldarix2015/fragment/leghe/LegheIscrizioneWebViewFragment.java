/*
 * Shows a league's join page inside a WebView, with the address signed by a value fetched through
 * UserData.doGetOTT on each resume. create stores the page address in the arguments, onCreate
 * reads it back, and onCreateView configures the WebView. onResume checks the session: with a
 * valid one it requests the value and loads the page with it, and otherwise it starts the user
 * activity instead. A progress overlay is shown when loading begins and hidden by onPageFinished,
 * and on back the user's teams are refreshed before the press is passed on.
 */
package com.beldarix.beldarix2015.fragment.leghe;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.service.Analytics;

import org.json.JSONObject;

public class LegheIscrizioneWebViewFragment extends Fragment implements IOnBackPressed {
    public static final String TAG = "UserAccountProfileFragment";
    /**
     * Set to null in onDetach; callbacks that may run after detach check it for null before use.
     */
    public BeldaRixHome mActivity;

    private WebView webView;

    /**
     * Must already contain a query string, because onSuccess appends parameters that start with
     * "&".
     */
    private String iscrizioneUrl;

    public static LegheIscrizioneWebViewFragment create(String iscrizioneUrl) {
        LegheIscrizioneWebViewFragment f = new LegheIscrizioneWebViewFragment();
        Bundle b = new Bundle();
        b.putString("urlIscrizione", iscrizioneUrl);
        f.setArguments(b);
        return f;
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

        Bundle bundle = this.getArguments();
        iscrizioneUrl = bundle.getString("urlIscrizione");

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        mActivity.setTitle(this, getString(R.string.iscriviti), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_webview_card, container, false);

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled and the cache is bypassed, so each load fetches the page from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The null check covers a page that finishes loading after the fragment is
                // detached.
                if(mActivity != null)
                    mActivity.hideProgressOverlay();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every followed link inside this
                // WebView, instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen fetches a new value and reloads the
        // page.
        if (UserData.getInstance(mActivity).isValidSession()) {
            UserData.doGetOTT(mActivity, new APIListener() {
                @Override
                public void onStart(){

                }

                @Override
                public void onError(){
                    if (mActivity != null)
                        Toast.makeText(mActivity, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(JSONObject jObj) {
                    // optString returns an empty string when "ott" is missing, and the page is
                    // still loaded in that case.
                    String ott = jObj.optString("ott");
                    webView.loadUrl(iscrizioneUrl + "&ott=" + ott + "&showContentOnly=1&os=android&token=YOUR_API_TOKEN");
                    if (mActivity != null)
                        mActivity.showProgressOverlay(true);
                }
            });
        } else
            mActivity.startUserActivity(true);

        // The screen event is sent whether or not the session was valid.
        Analytics.Screen.with(mActivity).name("s_nuovaLega").send();
    }

    @Override
    public boolean onBackPressed() {
        // Refresh the user's teams before leaving; the back press is not consumed
        LegheData.doGetLgSquadre(mActivity, true, false);
        // Returning false leaves the back press to the host's normal back navigation after the
        // refresh has been requested.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
