/*
 * Email and password login screen. The log-in button runs attemptLogin to check that both fields
 * are filled, and only if it reports no error does it pass their text to UserData.doLogin as an
 * EMAIL login. The other buttons open the password recovery page in a web dialog and log an
 * analytics screen, or go back through the host activity.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.service.Analytics;

import java.util.Arrays;
import java.util.List;

/**
 * Email and password login form; the activity it attaches to must be a BeldaRixUser.
 */
public class UserLoginEmailFragment extends Fragment {
    public static final String TAG = "UserLoginFragment";

    public BeldaRixUser mActivity;

    private final List<String> loginScopes = Arrays.asList("email");

    EditText emailField;
    EditText passwordField;

    /**
     * Returns true when the form is invalid and login must be cancelled, so callers proceed only
     * on false; each empty field gets its own error message.
     */
    public boolean attemptLogin() {
        // Reset errors.
        emailField.setError(null);
        // Errors from a previous attempt are cleared so that only the current problems show.
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty password.
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.password_blank));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a non-empty email
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.email_blank));
            focusView = emailField;
            cancel = true;
        }

        // focusView is set whenever cancel is true, so requestFocus is never called on null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        return cancel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixUser; any other activity throws a ClassCastException on
            // attach.
            mActivity = (BeldaRixUser) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onViewSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the host's title and subtitle while this form is shown.
        mActivity.setTitle(this, "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_user_login_email, container, false);

        emailField = root.findViewById(R.id.login_email);
        passwordField = root.findViewById(R.id.login_password);

        Button login = root.findViewById(R.id.log_in);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!attemptLogin()) {
                    // Passes null for the last three login arguments, which this email path does
                    // not fill.
                    if (emailField != null && passwordField != null) {
                        UserData.doLogin(mActivity, UserData.LoginType.EMAIL, emailField.getText().toString(), passwordField.getText().toString(), null, null, null);
                    }
                }
            }
        });

        Button forgotPassword = root.findViewById(R.id.lost_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialogs.showWebDialog(mActivity, null, "https://www.app.example/user/password?showContentOnly=1");
                Analytics.Screen.with(mActivity).name("s_passForgotten").send();
            }
        });

        Button otherMethods = root.findViewById(R.id.other_login_methods);
        otherMethods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous screen through the activity's back handling rather than
                // opening a new one.
                mActivity.onBackPressed();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
