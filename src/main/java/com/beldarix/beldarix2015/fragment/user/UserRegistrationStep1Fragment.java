/*
 * First registration step: it takes a username and email, checks them locally and then on the
 * server before the StepperLayout may advance. In NEW mode both fields start empty and editable.
 * In other modes they show UserSessionInfo's name and mail, are disabled, and both verifyStep and
 * onNextClicked let the step pass with no checks. In NEW mode onNextClicked starts a
 * CheckUsernameTask, which either stores the pair in UserSessRegData and calls goToNextStep, or
 * shows the server's messages under the fields.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.service.Analytics;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import org.json.JSONObject;

public class UserRegistrationStep1Fragment extends Fragment implements BlockingStep {
    public static final String TAG = "UserProfileFragment";

    private TextInputLayout usernameLayout, emailLayout;
    private TextInputEditText usernameInput, emailInput;
    private UserRegistrationFragment.ViewMode viewMode;
    private MaterialButton nextButton;

    public BeldaRixActivity mActivity;
    /**
     * Most recent server check, kept so onDestroy can cancel it while it runs.
     */
    public CheckUsernameTask mCheckUsernameTask;

    public UserRegistrationStep1Fragment() { }

    public static UserRegistrationStep1Fragment create(UserRegistrationFragment.ViewMode viewMode) {
        UserRegistrationStep1Fragment fragment = new UserRegistrationStep1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", viewMode);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActivity = (BeldaRixActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null if the arguments carry no mode; null then takes the non-NEW branches of every mode
        // check below.
        viewMode = (UserRegistrationFragment.ViewMode)this.getArguments().getSerializable("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_reg_step1, container, false);

        usernameLayout = view.findViewById(R.id.usernameLayout);
        emailLayout = view.findViewById(R.id.emailLayout);
        usernameInput = view.findViewById(R.id.username);
        emailInput = view.findViewById(R.id.email);

        nextButton = view.findViewById(R.id.nextBtn);
        // The extra next button appears only in NEW mode.
        nextButton.setVisibility(viewMode == UserRegistrationFragment.ViewMode.NEW ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Posts code 2 to UserData's observers;
                                              // UserRegistrationFragment.update answers code 2 by
                                              // calling stepperLayout.proceed.
                                              UserData.getInstance(mActivity).notifyObservers(Integer.valueOf(2));
                                          }
                                      });

        if (viewMode == UserRegistrationFragment.ViewMode.NEW) {
            usernameInput.setText("");
            usernameInput.setEnabled(true);
            emailInput.setText("");
            emailInput.setEnabled(true);
        } else {
            // Outside NEW mode the values come from session info and cannot be edited on this
            // step.
            usernameInput.setText(UserData.getInstance(mActivity).UserSessionInfo.user_name);
            usernameInput.setEnabled(false);
            emailInput.setText(UserData.getInstance(mActivity).UserSessionInfo.user_mail);
            emailInput.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels a check that is still running, with interruption, so AsyncTask routes its end to
        // onCancelled instead of onPostExecute on a destroyed fragment.
        if ((mCheckUsernameTask != null) && (mCheckUsernameTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mCheckUsernameTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        if (viewMode == UserRegistrationFragment.ViewMode.NEW) {
            String username = usernameInput.getText().toString();
            String email = emailInput.getText().toString();
            // A new task is made on every click because an AsyncTask can execute only once;
            // goToNextStep is called from the task, and only on a successful answer.
            mCheckUsernameTask = new CheckUsernameTask(username, email, callback);
            mCheckUsernameTask.execute();
        } else {
            callback.goToNextStep();
        }
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

    }
    @Override
    @Nullable
    public VerificationError verifyStep() {
        usernameLayout.setError(null);
        emailLayout.setError(null);

        // Outside NEW mode the fields are read-only, so only clearing the old errors is needed.
        if (viewMode != UserRegistrationFragment.ViewMode.NEW) {
            return null;
        }
        String username = usernameInput.getText().toString();
        String email = emailInput.getText().toString();

        // Checks run in order (empty username, empty email, then email format), and the first
        // failure is returned with its message shown and its field focused.
        if (TextUtils.isEmpty(username)) {
            usernameLayout.setError(getString(R.string.username_blank));
            usernameInput.requestFocus();
            return new VerificationError(getString(R.string.username_blank));
        }

        if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getString(R.string.email_blank));
            emailInput.requestFocus();
            return new VerificationError(getString(R.string.email_blank));
        }

        // Check for a valid email address.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.email_invalid));
            emailInput.requestFocus();
            return new VerificationError(getString(R.string.email_invalid));
        }

        return null;
    }
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onSelected() {
        // Sends the registration screen event each time this step becomes selected.
        sendAnalytics();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void sendAnalytics() {
        Analytics.Screen.with(mActivity).name("s_authRegister").send();
    }

    private class CheckUsernameTask extends AsyncTask<String, Void, APIResponse> {
        private StepperLayout.OnNextClickedCallback callback;
        private String username, email;

        public CheckUsernameTask(String username, String email, StepperLayout.OnNextClickedCallback callback) {
            this.username = username;
            this.email = email;
            this.callback = callback;
        }

        @Override
        protected APIResponse doInBackground(String... args) {
            // A task cancelled before its work starts skips the server call and returns null.
            if (isCancelled()) return null;
            return BeldaRixAPIUser.checkUsernameAndMail(username, email);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Hides the progress shown in onPreExecute before any other handling of the result.
            callback.getStepperLayout().hideProgress();
            if (isCancelled()) return;
            // A null result leaves the step in place with no error shown.
            if (result != null) {
                Log.v(TAG, result.log);
                // Status 1 is the only success: the checked email and username are saved for the
                // later steps and the stepper moves on.
                if (result.status == 1) {
                    UserData.getInstance(mActivity).UserSessRegData.user_mail = email;
                    UserData.getInstance(mActivity).UserSessRegData.user_name = username;
                    callback.goToNextStep();
                } else {
                    // On failure, result.data may hold "mail" and "username" objects whose "msg"
                    // text is shown under the matching field; when both have a message, the
                    // username field gets focus last and keeps it.
                    JSONObject emailmsg = result.data.optJSONObject("mail");
                    if ((emailmsg != null)&&(emailmsg.optString("msg").length()>0)) {
                        emailLayout.setError(emailmsg.optString("msg"));
                        emailInput.requestFocus();
                    }
                    JSONObject usernamemsg = result.data.optJSONObject("username");
                    if ((usernamemsg != null)&&(usernamemsg.optString("msg").length()>0)) {
                        usernameLayout.setError(usernamemsg.optString("msg"));
                        usernameInput.requestFocus();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            callback.getStepperLayout().showProgress(getString(R.string.operazione_in_corso));
        }
    }
}
