/*
 * Shows the avatar creation web page in a card WebView for a BeldaRixHome host. onStart asks
 * UserData.doGetOTT for a one-time token. On success it loads the page with that token and shows
 * the host's progress overlay, which the WebView client hides when a page finishes. When the
 * fragment is destroyed it asks UserData to reload the user's details, and onDetach drops the host
 * so late callbacks do nothing.
 */
package com.beldarix.beldarix2015.fragment.user;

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

import org.json.JSONObject;

public class UserAccountCreateAvatarFragment extends Fragment {
    public static final String TAG = "UserAccountProfileFragment";

    public BeldaRixHome mActivity;
    private WebView webView;

    public static UserAccountCreateAvatarFragment create() {
        UserAccountCreateAvatarFragment f = new UserAccountCreateAvatarFragment();

        // The arguments bundle stays empty; setting it means getArguments returns a bundle rather
        // than null.
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * The host must be a BeldaRixHome. Any other context fails at attach time.
     */
    @Override
    public void onAttach(Context cxt) {
        super.onAttach(cxt);
        try {
            this.mActivity = (BeldaRixHome) cxt;
        } catch (final ClassCastException e) {
            throw new ClassCastException(cxt.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabling the Options Menu from Fragment
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items added by the host so this screen shows no menu actions, then sets the
        // title.
        menu.clear();
        mActivity.setTitle(UserAccountCreateAvatarFragment.this, getString(R.string.create_avatar), "");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstance) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_webview_card, container, false);

        this.webView = root.findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setScrollbarFadingEnabled(false);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mActivity != null)
                    mActivity.hideProgressOverlay();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigated URL is loaded in this same WebView, and returning true marks the
                // navigation as handled.
                view.loadUrl(url);
                return true;
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroy runs before onDetach, so mActivity is still set here when user details are
        // requested again after the web page was in use.
        UserData.doGetUserDetails(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With the host cleared, both the page-finished handler and the token callback return
        // early once the fragment is detached.
        mActivity = null;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this screen fetches a new token and reloads the
        // page.
        UserData.doGetOTT(mActivity, new APIListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                // The token arrives asynchronously, so the fragment may already be detached by
                // then.
                if (mActivity == null)
                    return;
                // optString gives an empty string when "ott" is absent, and the URL is still
                // loaded.
                String ott = jsonObj.optString("ott");

                String url = "https://www.league-app.example/avatar/create?showContentOnly=1&ott=" + ott + "&os=android&token=YOUR_AVATAR_TOKEN";
                webView.loadUrl(url);

                // The overlay is shown after the load starts and is hidden by onPageFinished.
                mActivity.showProgressOverlay(true);
            }

            // Failures are ignored, so no page is loaded and no overlay is shown.
            @Override
            public void onError() {

            }
        });
    }
}
