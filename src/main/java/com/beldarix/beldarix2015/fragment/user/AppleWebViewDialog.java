/*
 * Runs Apple's web sign-in inside a dialog WebView and turns the callback into an app login.
 * onCreateDialog builds the dialog and a WebViewClient, onCreateView loads the authorization URL,
 * and the client hands any URL starting with the app's callback prefix to handleRedirect instead
 * of loading it. handleRedirect stores the client_secret query value in the activity's private
 * preferences and, when the callback carries the user's name, starts a TokenTask. That task posts
 * the authorization code to the token endpoint off the main thread, stores the refresh token and
 * passes the tokens and names to UserData.doLogin.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleWebViewDialog extends DialogFragment {

    public static final String CLIENT_ID = "APPLE_CLIENT_ID_PLACEHOLDER";
    public static final String REDIRECT_URI = "https://www.app.example/openid-connect/apple/android";
    public final static String AUTHURL = "https://appleid.apple.com/auth/authorize";
    public final static String TOKENURL = "https://appleid.apple.com/auth/token";
    /**
     * Asks for the user's name and email in the authorization request.
     */
    public final static String SCOPE = "name email";

    private WebView webView;
    private ProgressBar progressBar;

    private BeldaRixUser activity;

    /**
     * Parses the intercepted callback URL; on success it saves the client secret and may start the
     * token exchange, and on failure it may show the error text.
     */
    private void handleRedirect(String url) {

        Uri uri = Uri.parse(url);


        // Only a success parameter equal to the string true counts as success; a missing or
        // different value takes the error branch.
        if ("true".equals(uri.getQueryParameter("success"))) {
            String code = uri.getQueryParameter("code") != null ? uri.getQueryParameter("code") : "";

            String client_secret = uri.getQueryParameter("client_secret") != null ? uri.getQueryParameter("client_secret") : "";

            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("client_secret", client_secret).apply(); // async

            // The token exchange starts only when the URL contains first_name; a success callback
            // without it just saves the client secret and does nothing else here.
            if (url.contains("first_name")) {
                String firstName = uri.getQueryParameter("first_name");
                Log.i("Apple User First Name: ", firstName != null ? firstName : "");

                // A missing first or last name becomes the literal Not exists before it is passed
                // to the login.
                firstName = (firstName != null ? firstName : "Not exists");

                String mdlName = uri.getQueryParameter("middle_name") != null ? uri.getQueryParameter("middle_name") : "";
                Log.i("Apple User Mdl Name: ", mdlName);

                String lastName = uri.getQueryParameter("last_name");
                Log.i("Apple User Last Name: ", lastName != null ? lastName : "");

                lastName = (lastName != null ? lastName : "Not exists");

                String email = uri.getQueryParameter("email");
                Log.i("Apple User Email: ", email != null ? email : "Not exists");

                TokenTask task = new TokenTask(activity, code, client_secret, firstName, lastName);
                task.execute();
            }

        } else {
            String error = uri.getQueryParameter("error_description");
            // A missing or empty error_description shows no popup, so that failure is silent.
            if (error != null && error.length() > 0) {
                Dialogs.Popup.getDialog(activity, error).show();
            }
        }

    }

    /**
     * Static nested task holding its own activity reference, so it does not keep the dialog
     * instance alive.
     */
    private static class TokenTask extends AsyncTask<String, Void, JSONObject> {
        private final String code;
        private final String firstName;
        private final String lastName;
        private final String clientSecret;

        private final BeldaRixUser activity;

        public TokenTask(BeldaRixUser activity, String code, String clientSecret, String firstName, String lastName) {
            this.activity = activity;
            this.code = code;
            this.clientSecret = clientSecret;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // A task cancelled before it starts skips the network call and yields null.
            if (isCancelled()) {
                return null;
            }


            // Form body for an authorization_code grant, reusing the same redirect URI and client
            // ID sent in the authorization request.
            String postData = "grant_type=authorization_code&code=" + code + "&redirect_uri=" + REDIRECT_URI + "&client_id=" + CLIENT_ID + "&client_secret=" + clientSecret;

            // The token endpoint's JSON reply becomes the argument of onPostExecute on the main
            // thread.
            JSONObject token = APIClient.SendHttpPost(TOKENURL, postData);

            return token;

        }

        @Override
        protected void onPostExecute(final JSONObject jsonTokenData) {
            if (isCancelled()) {
                return;
            }

            try {

                // With org.json, getString and getInt throw JSONException when the key is absent,
                // so a reply without these fields goes to the catch block.
                String accessToken = jsonTokenData.getString("access_token");

                int expires = jsonTokenData.getInt("expires_in");
                Log.i("expires in: ", expires + "");

                String refreshToken = jsonTokenData.getString("refresh_token");

                refreshToken = (refreshToken != null ? refreshToken : "");
                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("refresh_token", refreshToken).apply(); // async

                String idTokenString = jsonTokenData.getString("id_token");

                // Logs in as the APPLE login type with the access and ID tokens and the names
                // captured from the callback.
                UserData.doLogin(this.activity, UserData.LoginType.APPLE, accessToken, idTokenString, null, this.firstName, this.lastName);

            } catch (JSONException e) {
                e.printStackTrace();
                // The popup shows the reply's error field when present, otherwise the exception
                // message.
                Dialogs.Popup.getDialog(activity, jsonTokenData.optString("error", e.getMessage())).show();
            }

        }
    }

    public static AppleWebViewDialog create() {
        return new AppleWebViewDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must be a BeldaRixUser, which is used for preferences, popups and the token
            // task.
            this.activity = (BeldaRixUser) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onViewSelected");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog comes from the MaterialDialog builder with a close button; its underlying
        // Dialog is what this method returns.
        AbstractDialog dialog =
                new MaterialDialog.Builder(getActivity())
                        .setCustomLayout(R.layout.dialog_webview)
                        .showCloseBtn(true)
                        .build();

        View contentView = dialog.getCustomView();
        webView = contentView.findViewById(R.id.webview);
        progressBar = contentView.findViewById(R.id.progress);

        WebSettings ws = webView.getSettings();
        // JavaScript is turned on and caching off before the authorization page is loaded.
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After each page load the WebView is resized to 90% of the activity's visible
                // window height, e.g. a 1800 px frame gives 1620 px, and the spinner is hidden.
                Rect r = new Rect();
                // r receives the visible display frame of the activity window
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                ViewGroup.LayoutParams vParams = view.getLayoutParams();
                vParams.height = (int) (r.height() * 0.9f);


                view.setLayoutParams(vParams);

                if (null != progressBar)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("AppleWebViewDialog", url);
                // Callback URLs are never loaded in the WebView: returning true cancels the load,
                // while the dialog is dismissed only when the URL also contains success=. Other
                // URLs return false and load normally.
                if (url.startsWith("https://www.app.example/openid-connect/apple")) {
                    handleRedirect(url);
                    if (url.contains("success="))
                        dismiss();
                    return true;
                }
                return false;
            }

            // Same interception for the request-based overload, used from API 24 onwards.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.v("AppleWebViewDialog", request.getUrl().toString());
                if (request.getUrl().toString().startsWith("https://www.app.example/openid-connect/apple")) {
                    handleRedirect(request.getUrl().toString());
                    if (request.getUrl().toString().contains("success="))
                        dismiss();
                    return true;
                }
                return false;
            }
        });


        return dialog.getDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each load builds a new authorization URL with a random UUID as the state value and
        // form_post as the response mode.
        String mAuthorizationUrl = AUTHURL + "?response_type=code&v=1.1.6&response_mode=form_post" +
                "&client_id=" + CLIENT_ID +
                "&scope=" + SCOPE +
                "&state=" + UUID.randomUUID().toString() +
                "&redirect_uri=" + REDIRECT_URI;

        // webView is already set here because DialogFragment calls onCreateDialog before
        // onCreateView.
        webView.loadUrl(mAuthorizationUrl);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window wraps its content, whose WebView height is set in onPageFinished.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        // Clearing these flags lets the window take focus and keyboard input, so the web page's
        // fields can be typed into.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }
}
