/*
 * Shows a web form for creating a league of the type passed to create. In onStart,
 * UserData.doGetOTT fetches an "ott" value; on success the form URL is loaded with the type and
 * that value as query parameters, and the host's progress overlay is shown until the WebViewClient
 * reports the page finished. The same type string, with its first letter capitalised, builds both
 * the title and the analytics screen name sent in onResume, for example "s_nuovaLegaPubblica". A
 * back press reloads league teams via LegheData.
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

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.service.Analytics;

import org.json.JSONObject;

/**
 * Shows the web form for creating a new league of the given type.
 */
public class LegheWebViewFragment extends Fragment implements IOnBackPressed {

  public static final String TAG = "UserAccountProfileFragment";

  // parent activity
  public BeldaRixHome mActivity;

  /**
   * Set in onCreate; it must be non-empty, because substring(0, 1) is taken in both the title and
   * the analytics name.
   */
  private String leagueType;

  private WebView webView;

  public LegheWebViewFragment() {
  }

  /**
   * General purpose factory for building fragment
   */
  public static LegheWebViewFragment create(String tipoLega) {
    LegheWebViewFragment fragment = new LegheWebViewFragment();
    Bundle args = new Bundle();
    args.putString("tipoLega", tipoLega);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mActivity=(BeldaRixHome) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()+ " must implement onViewSelected");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs arguments from create; without them getArguments() is null and this throws.
    leagueType = getArguments().getString("tipoLega");
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Clearing after super leaves this screen with no menu items, only the title.
    menu.clear();

    // Capitalises only the first letter: "privata" gives the suffix "Privata" after the crea_lega
    // text.
    mActivity.setTitle(this,getString(R.string.crea_lega)+" "+leagueType.substring(0, 1).toUpperCase() + leagueType.substring(1),"");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(
      R.layout.fragment_webview_card, container, false);

    // WebView
    webView = rootView.findViewById(R.id.webview);

    // With JavaScript on and LOAD_NO_CACHE, each load fetches the form from the network rather
    // than from cache.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setScrollbarFadingEnabled(false);

    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // The page can finish after detach, when mActivity is null, so the overlay call is
        // guarded.
        if (mActivity != null) mActivity.hideProgressOverlay();
      }
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link is loaded in this same WebView instead of being passed to another app;
        // returning true marks the URL as handled here.
        view.loadUrl(url);
        return true;
      }
    });

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mActivity=null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Analytics
    Analytics.Screen.with(mActivity).name("s_nuovaLega"+leagueType.substring(0, 1).toUpperCase() + leagueType.substring(1)).send();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The token is requested on every onStart, so returning to this screen reloads the form. On
    // error nothing is loaded and no overlay appears.
    UserData.doGetOTT(mActivity, new APIListener() {
      @Override
      public void onStart() {
      }
      @Override
      public void onSuccess(JSONObject response) {
        // optString yields an empty string when "ott" is missing, and the URL is still loaded with
        // that empty value.
        String ott= response.optString("ott");
        webView.loadUrl("https://www.league-site.example/fantacalcio/crea-lega?accessoLega="+leagueType+"&showContentOnly=1&ott="+ott+"&os=android&token=YOUR_API_TOKEN");
        // Shown after loadUrl starts; onPageFinished above hides it.
        if (mActivity != null) mActivity.showProgressOverlay(true);
      }
      @Override
      public void onError() {
      }
    });
  }

  @Override
  public boolean onBackPressed() {
    // Every back press here reloads league teams; the false result is handed back to the host's
    // IOnBackPressed handling.
    LegheData.doGetLgSquadre(mActivity,true,false);
    return false;
  }
}
