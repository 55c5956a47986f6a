/*
 * Builds the sign-in screen, which offers email, Facebook, Google and Apple sign-in and
 * registration, and checks the terms checkbox before each of those paths except a hidden
 * long-press shortcut to email login. The Google path starts the account picker with request code
 * 9001. onActivityResult hands the result to handleSignInResult, which starts a GoogleTokenTask to
 * fetch an OAuth token off the main thread and then passes it to UserData.doLogin. The Facebook
 * path clicks a Facebook SDK LoginButton, and its result reaches the registered callback through
 * onActivityResult and callbackManager. Lifecycle order matters: onAttach sets mActivity, onCreate
 * builds callbackManager and googleSignInClient, and onCreateView then uses all three.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.service.Analytics;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class UserLoginFragment extends Fragment
{
    @SuppressWarnings("unused")
    public static final String TAG = "UserLoginFragment";

    /**
     * Host activity assigned in onAttach, used as the context for sign-in clients, dialogs,
     * analytics and navigation to the email and register screens.
     */
    public BeldaRixUser mActivity;

    private Button facebookLoginButton;
    private Button googleLoginButton;
    private Button emailLoginButton;
    private Button emailLoginHiddenButton;
    private Button appleLoginButton;
    private MaterialButton registerButton;

    /**
     * Facebook SDK button that runs the actual Facebook login; the facebookLoginButton click
     * handler only reaches it through performClick after the terms check passes.
     */
    private LoginButton fbLoginButton;
    /**
     * Read permissions passed to the Facebook login: only "email".
     */
    private final List<String> readPermissions = Arrays.asList("email");
    /**
     * Connects the callback registered on fbLoginButton in onCreateView to the results that
     * onActivityResult forwards.
     */
    private CallbackManager callbackManager;

    /**
     * Built in onCreate; onCreateView calls signOut and getSignInIntent on it, so onCreate must
     * run first.
     */
    private GoogleSignInClient googleSignInClient;

    private TextView loginWarningText;

    private TextView acceptTermsText;
    /**
     * Each click handler reads this field when the button is tapped, not when the handler is
     * created, so assigning it later in onCreateView still works.
     */
    private CheckBox acceptTermsCheckBox;

    /**
     * Request code 9001 carries the Google sign-in intent result into handleSignInResult. Request
     * code 9002 carries the result of the recovery intent that GoogleTokenTask starts, and retries
     * the token fetch when it succeeds. Every other code is forwarded to the Facebook
     * CallbackManager, which exists once onCreate has run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == 9001)
        {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else if (requestCode == 9002)
        {
            // The account is read from GoogleSignIn's stored last signed-in account, not from
            // data; if the user cancelled consent or no account is stored, nothing happens and no
            // login is attempted.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
            if (resultCode == Activity.RESULT_OK && account != null)
            {
                new GoogleTokenTask(account).execute();
            }
        }
        else if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The host activity must be a BeldaRixUser. Any other host is rejected here so the
            // fragment never runs with a null mActivity.
            mActivity = (BeldaRixUser) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        // Set the configuration for the GoogleSignInClient
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("openid"), new Scope("https://www.googleapis.com/auth/user.birthday.read"))
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestServerAuthCode(getString(R.string.default_web_client_id), false)
                .build();

        // Needs mActivity, which is set because onAttach runs before onCreate.
        googleSignInClient = GoogleSignIn.getClient(mActivity, gso);

        // Enables onCreateOptionsMenu, which is where this screen sets an empty title.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        mActivity.setTitle(this, "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_user_login, container, false);

        // Logging out of both providers each time the view is built means a new sign-in never
        // reuses a cached Facebook session or Google account, so the Google account picker appears
        // again; the Google signOut task is not waited for.
        LoginManager.getInstance().logOut();
        googleSignInClient.signOut();

        emailLoginButton = rootView.findViewById(R.id.email_login_button);
        // After the terms check, opens email login and records the e_authByEmail event.
        emailLoginButton.setOnClickListener(view ->
                                            {
                                                if(!acceptTermsCheckBox.isChecked())
                                                {
                                                    Dialogs.Popup.getDialog(mActivity, R.string.attenzione, getString(R.string.accept_terms_cond_alert)).show();
                                                }
                                                else
                                                {
                                                    mActivity.goToLoginEmail();
                                                    Analytics.Event.with(mActivity).name("e_authByEmail").send();
                                                }
                                            });
        emailLoginButton.setVisibility(View.VISIBLE);

        emailLoginHiddenButton = rootView.findViewById(R.id.email_login_hidden_button);
        // A long press opens email login directly, skipping the terms check that the other buttons
        // apply; the button is set to GONE just below.
        emailLoginHiddenButton.setOnLongClickListener(v ->
                                                      {
                                                          mActivity.goToLoginEmail();
                                                          return true;
                                                      });
        emailLoginHiddenButton.setVisibility(View.GONE);

        fbLoginButton = rootView.findViewById(R.id.fb_login_button);
        // Makes the SDK launch its login activity from this fragment, so the result arrives in
        // this fragment's onActivityResult, which passes it to callbackManager.
        fbLoginButton.setFragment(this);
        fbLoginButton.setReadPermissions(readPermissions);
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
{
    @Override
    public void onCancel()
    {
        Log.v(TAG, "onCancel");
    }

    @Override
    public void onError(FacebookException exception)
    {
        // Only the cause is logged, so an error with no cause leaves no log entry.
        if(exception.getCause() != null)
        {
            Log.v(TAG, exception.getCause().toString());
        }
    }

    @Override
    public void onSuccess(LoginResult result)
    {
        // The Facebook access token string goes in the token slot and the remaining four arguments
        // are null; the Google path also fills the next slot with the ID token.
        UserData.doLogin(mActivity, UserData.LoginType.FACEBOOK, result.getAccessToken().getToken(), null, null, null, null);
    }
});

        facebookLoginButton = rootView.findViewById(R.id.facebook_login_button);
        facebookLoginButton.setOnClickListener(v ->
                                               {
                                                   if(!acceptTermsCheckBox.isChecked())
                                                   {
                                                       Dialogs.Popup.getDialog(mActivity, R.string.attenzione, getString(R.string.accept_terms_cond_alert)).show();
                                                   }
                                                   else
                                                   {
                                                       // Starts the SDK login with the read permissions set
                                                       // above, then logs the analytics event.
                                                       fbLoginButton.performClick();
                                                       Analytics.Event.with(mActivity).name("e_authByFacebook").send();
                                                   }
                                               });
        facebookLoginButton.setVisibility(View.VISIBLE);

        googleLoginButton = rootView.findViewById(R.id.google_login_button);
        googleLoginButton.setOnClickListener(v ->
                                             {
                                                 if(!acceptTermsCheckBox.isChecked())
                                                 {
                                                     Dialogs.Popup.getDialog(mActivity, R.string.attenzione, getString(R.string.accept_terms_cond_alert)).show();
                                                 }
                                                 else
                                                 {
                                                     Intent signInIntent = googleSignInClient.getSignInIntent();
                                                     // Request code 9001 sends the picker result to the
                                                     // matching branch of onActivityResult.
                                                     startActivityForResult(signInIntent, 9001);
                                                     Analytics.Event.with(mActivity).name("e_authByGoogle").send();
                                                 }
                                             });

        appleLoginButton = rootView.findViewById(R.id.apple_login_button);
        appleLoginButton.setOnClickListener(v ->
                                            {
                                                if(!acceptTermsCheckBox.isChecked())
                                                {
                                                    Dialogs.Popup.getDialog(mActivity, R.string.attenzione, getString(R.string.accept_terms_cond_alert)).show();
                                                }
                                                else
                                                {
                                                    // Apple sign-in runs in a dialog shown through the
                                                    // child fragment manager, with no request code
                                                    // involved here.
                                                    AppleWebViewDialog.create().show(getChildFragmentManager(), "dialog");
                                                }
                                            });

        acceptTermsText = rootView.findViewById(R.id.accept_terms_txt);
        // Tapping the text opens the terms page in a web dialog, with a query string built by
        // concatenation: showContentOnly=1, os=android and a token parameter.
        acceptTermsText.setOnClickListener(v -> Dialogs.showWebDialog(mActivity, null, "https://www.example-app.example/termini-e-condizioni" + "?" + "showContentOnly" + "=" + 1 + "&" + "os" + "=" + "android" + "&" + "token" + "=" + "YOUR_TERMS_TOKEN"));
        acceptTermsCheckBox = rootView.findViewById(R.id.accept_terms_chk);

        loginWarningText = rootView.findViewById(R.id.login_warning);
        // Hidden when the view is built; nothing in this class shows it again.
        loginWarningText.setVisibility(View.GONE);

        registerButton = rootView.findViewById(R.id.register_button);
        registerButton.setOnClickListener(v ->
                                          {
                                              if (!acceptTermsCheckBox.isChecked())
                                              {
                                                  Dialogs.Popup.getDialog(mActivity, R.string.attenzione, getString(R.string.accept_terms_cond_alert)).show();
                                              }
                                              else
                                              {
                                                  mActivity.goToRegister();
                                              }
                                          });
        registerButton.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sent on every resume, so returning to this screen logs the s_auth screen again.
        Analytics.Screen.with(mActivity).name("s_auth").send();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    /**
     * getResult(ApiException.class) throws when sign-in failed or was cancelled. In that case only
     * a warning is logged and no login starts. On success a new token task is started.
     */
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // Signed in successfully
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            new GoogleTokenTask(account).execute();
        }
        catch (ApiException e)
        {
            Log.w(UserLoginFragment.TAG, "handleSignInResult:error", e);
        }
    }

    /**
     * Fetches the OAuth access token in the background because GoogleAuthUtil.getToken blocks and
     * must not run on the main thread. onPostExecute, on the main thread, then either starts
     * consent recovery or finishes the login. An AsyncTask runs only once, so each attempt builds
     * a new instance.
     */
    private class GoogleTokenTask extends AsyncTask<String, Void, String>
    {
        private GoogleSignInAccount account;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to the main thread.
         */
        private Intent recoveryIntent;

        public GoogleTokenTask(GoogleSignInAccount account)
        {
            this.account = account;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Stays null if any of the exceptions below is caught. onPostExecute still calls
            // doLogin in that case, unless user consent recovery is needed.
            String token = null;

            try
            {
                // The "oauth2:" prefix followed by space-separated scopes asks for an access token
                // that covers the same scopes requested in onCreate.
                token = GoogleAuthUtil.getToken(mActivity, account.getAccount(), "oauth2:openid email profile https://www.googleapis.com/auth/user.birthday.read", null);
            }
            catch (IOException transientEx)
            {
                // Network or server error
                Log.e(TAG, transientEx.getMessage());
            }
            catch (UserRecoverableAuthException e)
            {
                // Recover (with e.getIntent()) on the main thread in onPostExecute
                recoveryIntent = e.getIntent();
            }
            catch (GoogleAuthException e)
            {
                Log.e(TAG, e.getMessage());
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token)
        {
            super.onPostExecute(token);

            // Recovery comes first: the consent screen opens with request code 9002, and
            // onActivityResult starts a new task if the user accepts, so no login is attempted
            // with the null token.
            if (recoveryIntent != null)
            {
                startActivityForResult(recoveryIntent, 9002);
                return;
            }

            // The token is null after an IOException or GoogleAuthException, yet doLogin is still
            // called, with the ID token from the account taken from the sign-in options.
            UserData.doLogin(mActivity, UserData.LoginType.GOOGLE, token, account.getIdToken(), null, null, null);
        }
    }
}
