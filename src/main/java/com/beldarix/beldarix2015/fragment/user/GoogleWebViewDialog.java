/*
 * Runs a sign-in with Google's OAuth authorization-code flow inside a WebView hosted in a dialog,
 * then hands the returned tokens to the app's login. onCreateDialog builds the dialog and a
 * WebView whose client watches navigation for the app's redirect prefix. onCreateView then creates
 * a random state value and loads the authorization URL. When a redirect carries the matching state
 * plus code and client_secret parameters, handleAuthRedirect consumes the state and starts
 * GoogleTokenTask, and the dialog dismisses itself. The task posts the code to the token endpoint
 * off the main thread, then passes the access and ID tokens to UserData.doLogin on the main
 * thread.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.api.APIClient;
import com.beldarix.beldarix2015.data.UserData;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWebViewDialog extends DialogFragment {

    public static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    public static final String REDIRECT_URI = "https://www.league-app.example/openid-connect/google/android";

    public static final String AUTHURL = "https://accounts.google.com/o/oauth2/v2/auth";
    public static final String TOKENURL = "https://oauth2.googleapis.com/token";
    /**
     * Scopes are separated by spaces; onCreateView URL-encodes this string so the spaces survive
     * in the query.
     */
    public static final String SCOPE = "openid email profile https://www.googleapis.com/auth/user.birthday.read";

    private WebView webView;
    private ProgressBar progressBar;
    private BeldaRixUser activity;
    /**
     * Random state sent with the authorization request. While it is null, every redirect is
     * rejected. It is cleared once a code is accepted, so the same redirect cannot start a second
     * token exchange.
     */
    private String authState;

    /**
     * The host must be a BeldaRixUser. Any other context fails here at attach time instead of
     * later, when the token task needs the activity.
     */
    @Override
    public void onAttach(Context cxt) {
        super.onAttach(cxt);
        try {
            this.activity = (BeldaRixUser) cxt;
        } catch (final ClassCastException e) {
            throw new ClassCastException(cxt.toString() + " must implement onViewSelected");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AbstractDialog dialog = new MaterialDialog.Builder(getActivity())
                .setCustomLayout(R.layout.dialog_webview)
                .showCloseBtn(true)
                .build();

        View layout = dialog.getCustomView();

        webView = layout.findViewById(R.id.webview);
        progressBar = layout.findViewById(R.id.progress);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Replaces the WebView's default user agent with the value of the http.agent system
        // property.
        webView.getSettings().setUserAgentString(System.getProperty("http.agent"));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Rect r = new Rect();
                GoogleWebViewDialog.this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                ViewGroup.LayoutParams lp = view.getLayoutParams();

                // After each page load the WebView is resized to 90% of the visible window height.
                // For example, a visible frame 2000 pixels tall gives a WebView 1800 pixels tall.
                lp.height = (int) (r.height() * 0.9f);
                view.setLayoutParams(lp);

                // The spinner is hidden after the first page finishes and is never shown again.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            // Older platforms call this String overload. Returning true stops the WebView from
            // loading the redirect. Returning false lets it load normally, including a
            // redirect-prefixed URL whose state or parameters do not match.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
                Log.v("GoogleeWebViewDialog", requestedUrl);

                if (requestedUrl.startsWith("https://www.league-app.example/openid-connect/google")) {
                    if (handleAuthRedirect(requestedUrl)) {
                        GoogleWebViewDialog.this.dismiss();
                        return true;
                    }
                }

                return false;
            }

            // From API 24 the platform calls this request overload instead. It applies the same
            // rule as the String overload.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.v("GoogleeWebViewDialog", request.getUrl().toString());

                if (request.getUrl().toString().startsWith("https://www.league-app.example/openid-connect/google")) {
                    if (handleAuthRedirect(request.getUrl().toString())) {
                        GoogleWebViewDialog.this.dismiss();
                        return true;
                    }
                }

                return false;
            }
        });

        return dialog.getDialog();
    }

    /**
     * Returns true only when the URL's state equals the pending authState and both code and
     * client_secret are present. In that case it consumes the state and starts the token exchange.
     * A missing or mismatched state, such as a redirect from an earlier attempt, returns false and
     * changes nothing.
     */
    private boolean handleAuthRedirect(String redirectUrl) {
        Uri uri = Uri.parse(redirectUrl);
        String returnedState = uri.getQueryParameter("state");
        if (authState == null || !authState.equals(returnedState)) {
            return false;
        }
        if (uri.getQueryParameter("code") != null && uri.getQueryParameter("client_secret") != null) {
            String code = uri.getQueryParameter("code");
            Log.d("GoogleeWebViewDialog", "Google Code received");
            String clientSecret = Uri.parse(redirectUrl).getQueryParameter("client_secret") != null ? Uri.parse(redirectUrl).getQueryParameter("client_secret") : "";
            Log.d("GoogleeWebViewDialog", "Google Client Secret received");

            // Clearing the state before starting the task makes any later redirect fail the check
            // above.
            authState = null;
            // The static task keeps only the activity reference, which it later passes to
            // UserData.doLogin after this dialog has been dismissed.
            GoogleTokenTask task = new GoogleTokenTask(activity, code, clientSecret, null, null);
            task.execute();

            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new UUID is made each time the view is created, so a recreated dialog rejects
        // redirects that carry an older state.
        authState = UUID.randomUUID().toString();
        String url = AUTHURL + "?response_type=code&v=1.1&client_id=" + CLIENT_ID + "&state=" + authState;

        try {
            // If UTF-8 were unsupported, the exception is only printed and the URL is loaded
            // without scope and redirect_uri.
            url += "&scope=" + URLEncoder.encode(SCOPE, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.v("GoogleeWebViewDialog", url);
        // webView is assigned in onCreateDialog, which DialogFragment runs before onCreateView, so
        // this load depends on that order.
        webView.loadUrl(url);

        // No layout is given to the fragment, so this returns null and the dialog built in
        // onCreateDialog supplies the whole UI.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Exchanges the authorization code for tokens. doInBackground posts a form body to the token
     * endpoint through APIClient.SendHttpPost. onPostExecute reads access_token, expires_in and
     * id_token from the JSON and logs the user in.
     */
    private static class GoogleTokenTask extends AsyncTask<String, Void, JSONObject> {
        private final BeldaRixUser activity;
        private final String authCode;
        private final String clientSecret;
        private final String reserved1, reserved2;

        public GoogleTokenTask(BeldaRixUser activity, String authCode, String clientSecret, String reserved1, String reserved2) {
            this.activity = activity;
            this.authCode = authCode;
            this.clientSecret = clientSecret;
            this.reserved1 = reserved1;
            this.reserved2 = reserved2;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }

            // Form body for the authorization_code grant. Its redirect_uri must match the one sent
            // in the authorization request.
            String urlParams = "grant_type=authorization_code&code=" + authCode
                    + "&redirect_uri=" + REDIRECT_URI
                    + "&client_id=" + CLIENT_ID + "&client_secret=" + clientSecret;

            return APIClient.SendHttpPost(TOKENURL, urlParams);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            if (isCancelled()) {
                return;
            }

            // If any of the three keys is missing, a JSONException is thrown and only printed, so
            // no login takes place.
            try {
                final String accessToken = jsonObj.getString("access_token");
                Log.i("GoogleeWebViewDialog", "Access Token received");

                final int expiresIn = jsonObj.getInt("expires_in");
                Log.i("GoogleeWebViewDialog", "Expires in: " + expiresIn);

                final String idToken = jsonObj.getString("id_token");
                Log.i("GoogleeWebViewDialog", "ID Token received");

                UserData.doLogin(activity, UserData.LoginType.GOOGLE,
                        accessToken, idToken, null, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the window wrap its content. Clearing both flags makes the dialog focusable and able to
     * use the soft keyboard, so fields on the sign-in page can take typed input.
     */
    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static GoogleWebViewDialog create() {
        return new GoogleWebViewDialog();
    }
}
