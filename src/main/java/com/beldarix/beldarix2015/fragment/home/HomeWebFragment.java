/*
 * Shows one web page in a WebView card inside a BeldaRixHome host, which supplies the title bar
 * and a progress overlay. The create factory stores the title, page path and an optional screen
 * string as arguments, and onCreate copies them into fields. On each start the fragment asks
 * UserData for a one-time token and then loads the page with it, showing the overlay until the
 * page finishes or the fragment is destroyed. onResume sends a screen event, and mActivity is
 * null-checked in callbacks that may arrive after detach.
 */
package com.beldarix.beldarix2015.fragment.home;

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

public class HomeWebFragment extends Fragment {
    public static final String TAG = "UserAccountProfileFragment";
    /**
     * Set in onAttach and cleared in onDetach, so asynchronous callbacks must read it into a local
     * and check it for null.
     */
    public BeldaRixHome mActivity;

    private String title;
    private String url;
    private String screen;
    private WebView webView;
    

    /**
     * onCreate reads arguments without a null check, so instances must come from this factory.
     */
    public static HomeWebFragment create(String title, String url, String screen) {
        HomeWebFragment f = new HomeWebFragment();
        Bundle args = new Bundle();
        args.putSerializable("title", title);
        args.putSerializable("url", url);
        args.putSerializable("screen", screen);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must be BeldaRixHome; any other activity fails here at attach time.
            mActivity = (BeldaRixHome) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        title = getArguments().getString("title");
        url = getArguments().getString("url");
        screen = getArguments().getString("screen");
        
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu drops any items the host or other fragments added; only the title is
        // set for this page.
        menu.clear();
        mActivity.setTitle(this, title, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview_card, container, false);
        webView = rootView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With caching off, each load, including the one on every start, fetches the page afresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the link here keeps navigation inside this WebView
            // instead of passing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                final BeldaRixHome activity = mActivity;
                if (activity != null) {
                    activity.hideProgressOverlay();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the overlay here too, so it is not left up when the page never finished loading.
        final BeldaRixHome activity = mActivity;
        if (activity != null) {
            activity.hideProgressOverlay();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if(screen != null) {
            // The pipe is escaped because split takes a regex. For example, "home|push" gives name
            // "home" and referral "push", while "home" gives a name only.
            String[] arr = screen.split("\\|");
            String name = arr[0];
            Analytics.Event event = Analytics.Screen.with(mActivity).name(name);
            if(arr.length > 1) {
                String referral = arr[1];
                event.referral(referral);
            }
            event.send();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // The token request has empty error and start handlers, so on failure nothing is loaded
        // and the overlay is not shown.
        UserData.doGetOTT(mActivity, new APIListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                String ott = json.optString("ott");
                // url is added directly after the host, so it must start with a path, e.g. "/news"
                // gives ".../news?showContentOnly=1&ott=...".
                webView.loadUrl("https://www.league-site.example" + url + "?showContentOnly=1&ott=" + ott + "&os=android&token=YOUR_API_TOKEN");
                final BeldaRixHome activity = mActivity;
                if (activity != null) {
                    activity.showProgressOverlay(true);
                }
            }
        });
    }
}
