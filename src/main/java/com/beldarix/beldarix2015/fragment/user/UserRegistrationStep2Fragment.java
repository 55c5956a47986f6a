/*
 * A registration or profile-edit form step that collects surname, first name, gender, birthday and
 * favourite club, checks them in verifyStep and copies each valid value into the UserData
 * registration record. In NEW mode, completing the step runs RegistrationTask: it posts that
 * record to the register API in the background and, on success, stores the returned session. In
 * other modes the fields are pre-filled from the current session and completing the step calls the
 * save routine. The fragment observes UserData while attached and refills the form when it
 * receives the code 0.
 */
package com.beldarix.beldarix2015.fragment.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.UserSession;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.google.android.material.button.MaterialButton;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BlockingStep so the stepper asks verifyStep before moving on. Implements Observer so
 * UserData broadcasts can reach update.
 */
public class UserRegistrationStep2Fragment extends Fragment implements BlockingStep, Observer {

    public static final String TAG = "UserProfileFragment";

    /**
     * Read from the arguments in onCreate; NEW shows the back and next buttons, starts a
     * registration on completion and skips pre-filling.
     */
    private UserRegistrationFragment.ViewMode mode;
    private EditText surnameField;
    private EditText nameField;
    private RadioGroup genderGroup;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private EditText birthdayField;
    /**
     * Built in initDatePicker; fillFromUserData calls updateDate on it, so it must exist before
     * any refill runs.
     */
    private DatePickerDialog datePickerDialog;
    // Birthday as seconds since the epoch
    private long birthdayMillis;
    private ArrayAdapter<CharSequence> clubAdapter;
    private AppCompatAutoCompleteTextView clubAutocomplete;

    public BeldaRixActivity mActivity;
    public RegistrationTask mRegistrationTask;
    private String referral;
    private MaterialButton backButton;
    private MaterialButton nextButton;
    private NestedScrollView scrollView;


    /**
     * Use this factory rather than the constructor, because onCreate reads mode and referral back
     * from these arguments and would fail on a null Bundle.
     */
    public static UserRegistrationStep2Fragment create(UserRegistrationFragment.ViewMode mode, String referral) {

        UserRegistrationStep2Fragment fragment = new UserRegistrationStep2Fragment();

        Bundle args = new Bundle();
        args.putSerializable( "mode", mode );
        args.putString("referral", referral);
        fragment.setArguments( args );

        return fragment;
    }

    /**
     * The dialog opens on today's date and cannot go past now, so a future birthday can't be
     * picked.
     */
    private void initDatePicker() {

        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog( mActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
                // The month is zero-based, as Calendar expects, and the time is midnight in the
                // default time zone. Picking 1 Jan 1990 in UTC gives 631152000000 ms, which
                // becomes 631152000 after the division below.
                GregorianCalendar calendar = new GregorianCalendar( year, monthOfYear, dayOfMonth );
                birthdayMillis = calendar.getTimeInMillis() / 1000;
                birthdayField.setText( Utils.DateTime.getDate( birthdayMillis ) );
                datePickerDialog.dismiss();
            }

        }, calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) );

        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate( System.currentTimeMillis() );
    }

    /**
     * Reads the logged-in session (UserSessionInfo), not the registration record that verifyStep
     * writes to.
     */
    private void fillFromUserData() {
        if ( mode != UserRegistrationFragment.ViewMode.NEW ) {

            surnameField.setText( UserData.getInstance( mActivity ).UserSessionInfo.user_lastname );

            nameField.setText( UserData.getInstance( mActivity ).UserSessionInfo.user_firstname );

            String gender = UserData.getInstance( mActivity ).UserSessionInfo.user_gender;
            // Only the exact strings "M" and "F" check a button. Any other non-null value unchecks
            // both; null leaves the group untouched.
            if ( null != gender ) {
                boolean genderIsMale   = gender.equals("M");
                boolean genderIsFemale = gender.equals("F");
                maleRadio.setChecked( genderIsMale );
                femaleRadio.setChecked( genderIsFemale );
            }

            String birthday = UserData.getInstance( mActivity ).UserSessionInfo.user_birthday;
            // The stored birthday is a decimal string of epoch seconds, so it is scaled back to
            // milliseconds. For example, "631152000" becomes 631152000000 ms. A non-numeric string
            // makes Long.valueOf throw NumberFormatException.
            if ( birthday != null && birthday.length() > 0 ) {
                birthdayMillis = Long.valueOf( birthday );
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis( birthdayMillis * 1000 );
                // Keeps the picker in step with the loaded date, so reopening it starts on the
                // saved birthday and not on today.
                datePickerDialog.updateDate( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) );
                birthdayField.setText( Utils.DateTime.getDate( birthdayMillis ) );
            }

            String favClub = UserData.getInstance( mActivity ).UserSessionInfo.user_favclub;
            if ( favClub != null && favClub.length() > 0 ) {
                clubAutocomplete.setText( favClub );
            }
        }
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );

        try {
            // The host must be a BeldaRixActivity, because progress, dialogs and UserData all go
            // through mActivity.
            mActivity = (BeldaRixActivity) context;
        } catch ( final ClassCastException e ) {
            throw new ClassCastException( context.toString() + " must implement onViewSelected" );
        }

        // Paired with deleteObserver in onDetach, so updates arrive only while the fragment is
        // attached.
        UserData.getInstance( mActivity ).addObserver( this );
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // The StepperLayout callback is not used here. A new user is registered over the network,
        // while an existing user's details are saved through UserData.
        if ( mode == UserRegistrationFragment.ViewMode.NEW ) {
            mRegistrationTask = new RegistrationTask();
            mRegistrationTask.execute();
        } else {
            UserData.doSaveUserDetails( mActivity );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mode = (UserRegistrationFragment.ViewMode) getArguments().getSerializable( "mode" );
        referral = getArguments().getString("referral");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate( R.layout.fragment_user_reg_step2, container, false );

        scrollView = view.findViewById( R.id.nestedScrollView );

        surnameField = view.findViewById( R.id.surname );
        nameField = view.findViewById( R.id.name );
        genderGroup = view.findViewById( R.id.gender );
        femaleRadio = view.findViewById( R.id.gender_female );
        maleRadio = view.findViewById( R.id.gender_male );
        birthdayField = view.findViewById( R.id.birthday );
        birthdayField.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                datePickerDialog.show();
            }
        } );


        clubAdapter = ArrayAdapter.createFromResource( mActivity,
                R.array.club_arrays, android.R.layout.simple_spinner_item );
        clubAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        clubAutocomplete = view.findViewById( R.id.club_autocomplete );
        clubAutocomplete.setAdapter( clubAdapter );

        // Must run before fillFromUserData below, which updates the dialog's date.
        initDatePicker();

        backButton = view.findViewById( R.id.backBtn );
        // Back and next are shown only in NEW mode; in other modes the user moves on through the
        // stepper's own controls.
        backButton.setVisibility( mode == UserRegistrationFragment.ViewMode.NEW ? View.VISIBLE : View.GONE );
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code 1 to UserData observers; this fragment's own update reacts only
                // to 0.
                UserData.getInstance( mActivity ).notifyObservers( 1 );
            }
        } );

        nextButton = view.findViewById( R.id.nextBtn );
        nextButton.setVisibility( mode == UserRegistrationFragment.ViewMode.NEW ? View.VISIBLE : View.GONE );
        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code 2 to UserData observers, which this fragment's update also
                // ignores.
                UserData.getInstance( mActivity ).notifyObservers( 2 );
            }
        } );

        fillFromUserData();

        return view;
    }

    @Override
    public void onDestroy() {

        // Cancelling stops onPostExecute from touching the activity after the fragment is gone. A
        // cancelled task gets onCancelled instead, which still hides the progress indicator.
        if ( null != mRegistrationTask && mRegistrationTask.getStatus() != AsyncTask.Status.FINISHED ) {
            mRegistrationTask.cancel( true );
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        UserData.getInstance( mActivity ).deleteObserver( this );
    }

    /**
     * Posting defers the scroll until pending layout has run, so getBottom is valid. The offset is
     * the view's bottom edge measured in its parent's coordinates.
     */
    public void requestFocus( final View view ) {
        if ( scrollView != null ) {
            scrollView.post( new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, view.getBottom());
                    view.requestFocus();
                }
            });
        }
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSelected() {
        // Logs the screen view with the referral passed to create each time the stepper selects
        // this step.
        Analytics.Screen.with(mActivity).name("s_authRegisterStep2").referral(referral).send();
    }

    @Override
    public void update( Observable observable, Object data ) {

        if ( observable instanceof UserData ) {

            // Expects data to be an Integer and unboxes it. Only 0 refills the form; the button
            // codes 1 and 2 pass through.
            if ( (int) data == 0 ) {
                fillFromUserData();
            }
        }
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {

        // Errors from an earlier attempt are cleared first, so only the field that fails this time
        // shows one.
        surnameField.setError(null);
        nameField.setError(null);
        birthdayField.setError(null);
        femaleRadio.setError( null );
        clubAutocomplete.setError( null );

        // Fields are checked in screen order, and the first failure is returned with focus
        // scrolled to it. Each value that passes is written to UserSessRegData at once, so a later
        // failure leaves the earlier fields already stored. A null return means every field
        // passed.
        String surname = surnameField.getText().toString();
        if ( TextUtils.isEmpty( surname ) ) {
            surnameField.setError( getString( R.string.inserisci_cognome ) );
            requestFocus( surnameField );
            return new VerificationError( getString( R.string.inserisci_cognome ) );
        }

        UserData.getInstance( mActivity ).UserSessRegData.user_lastname = surname;

        String name = nameField.getText().toString();
        if ( TextUtils.isEmpty( name ) ) {
            nameField.setError( getString( R.string.inserisci_nome ) );
            requestFocus( nameField );
            return new VerificationError( getString( R.string.inserisci_nome ) );
        }

        UserData.getInstance( mActivity ).UserSessRegData.user_firstname = name;

        // With nothing selected the group returns -1 (View.NO_ID), and findViewById returns null
        // for it, which gives an empty gender string.
        RadioButton genderRadioButton = getView().findViewById( genderGroup.getCheckedRadioButtonId() );
        String gender = genderRadioButton == null ? "" : genderRadioButton.getText().toString();
        if ( TextUtils.isEmpty( gender ) ) {
            // The error is shown on the female button, because the RadioGroup itself has no error
            // display.
            femaleRadio.setError( getString( R.string.select_gender ) );
            requestFocus( femaleRadio );
            return new VerificationError( getString( R.string.select_gender ) );
        }

        // Stores the selected button's label text as the gender value.
        UserData.getInstance( mActivity ).UserSessRegData.user_gender = gender;

        // Only the displayed text is checked. The stored value comes from birthdayMillis, which
        // the picker or fillFromUserData set.
        if ( TextUtils.isEmpty( birthdayField.getText().toString() ) ) {
            birthdayField.setError( getString( R.string.birthday_blank ) );
            requestFocus( birthdayField );
            return new VerificationError( getString( R.string.birthday_blank ) );
        }

        UserData.getInstance( mActivity ).UserSessRegData.user_birthday = String.valueOf( birthdayMillis );

        // Any non-empty text is accepted; the club list only offers suggestions and does not limit
        // the input.
        String favClub = clubAutocomplete.getText().toString();
        if ( TextUtils.isEmpty( favClub ) ) {
            clubAutocomplete.setError( getString( R.string.favclub_blank ) );
            requestFocus( clubAutocomplete );
            return new VerificationError( getString( R.string.favclub_blank ) );
        }

        UserData.getInstance( mActivity ).UserSessRegData.user_favclub = favClub;

        return null;
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Moves back at once, without validating this step.
        callback.goToPrevStep();
    }

    /**
     * The task sends the registration request off the main thread, then updates the UI and the
     * stored session in onPostExecute.
     */
    private class RegistrationTask extends AsyncTask<String, Void, APIResponse> {

        @Override
        protected APIResponse doInBackground( String... args ) {

            // Returning null here would lead to the connection-error popup, but a cancelled task
            // reports through onCancelled instead.
            if ( isCancelled() ) {
                return null;
            }

            APIResponse apiResponse = null;

            try {
                // The id is reset to 0 before serialising, so the request describes a new user
                // whatever id the record held. The body has the shape {"user": {...}}.
                UserData.getInstance( mActivity ).UserSessRegData.user_id = 0;
                JSONObject request = new JSONObject();
                request.put( "user", UserData.getInstance( mActivity ).UserSessRegData.toJSONObject() );
                apiResponse = BeldaRixAPIUser.register( request );
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            return apiResponse;
        }

        @Override
        protected void onPostExecute( APIResponse apiResponse ) {

            if ( isCancelled() ) {
                return;
            }

            mActivity.hideProgress();

            if ( apiResponse != null ) {

                // The server message is shown only when it is non-empty. For status 1 or 2,
                // closing the popup triggers a back press; other statuses just show the message.
                if ( apiResponse.msg.length() > 0 ) {

                    AbstractDialog dialog = Dialogs.Popup.getDialog( mActivity, apiResponse.msg );

                    switch ( apiResponse.status ) {
                        case 1:
                        case 2:
                            dialog.setOnDismissListener( new OnDismissListener() {
                                @Override
                                public void onDismiss( DialogInterface dialogInterface ) {
                                    mActivity.onBackPressed();
                                }
                            } );
                            break;
                        default:
                            break;
                    }

                    dialog.show();
                }

                // Status 1 with a data object means the registration succeeded, so a session is
                // built from its "user", "session" and "inApps" objects.
                if ( 1 == apiResponse.status && apiResponse.data != null ) {
                    UserSession userSession = new UserSession();
                    try {
                        // The get calls throw JSONException when a key is missing, while the opt
                        // calls fall back to "" or 0. If a throw happens, fields set before it
                        // keep their values, the rest keep defaults, and the session is still
                        // saved below.
                        userSession.user_id = apiResponse.data.getJSONObject( "user" ).getInt( "uid" );
                        userSession.user_name = apiResponse.data.getJSONObject( "user" ).getString( "name" );
                        userSession.user_mail = apiResponse.data.getJSONObject( "user" ).optString( "mail" );
                        userSession.user_picture = apiResponse.data.getJSONObject( "user" ).getString( "picture" );
                        userSession.sess_id = apiResponse.data.getJSONObject( "session" ).getString( "sessid" );
                        userSession.sess_created = apiResponse.data.getJSONObject( "session" ).getLong( "created" );
                        userSession.sess_expired = apiResponse.data.getJSONObject( "session" ).optLong( "expired" );
                        // The inApps object is converted with the new user id, as a string, passed
                        // as the second argument.
                        userSession.user_inapps  = Utils.JSON.JSONObjectToEncryptedStringSet( apiResponse.data.getJSONObject( "inApps" ), String.valueOf( userSession.user_id ) );
                        // The profile fields come back under Italian keys and are mapped onto the
                        // same session fields that fillFromUserData reads.
                        userSession.user_firstname = apiResponse.data.getJSONObject( "user" ).optString( "nome" );
                        userSession.user_lastname = apiResponse.data.getJSONObject( "user" ).optString( "cognome" );
                        userSession.user_gender = apiResponse.data.getJSONObject( "user" ).optString( "sesso" );
                        userSession.user_birthday = apiResponse.data.getJSONObject( "user" ).optString( "data_di_nascita" );
                        userSession.user_favclub = apiResponse.data.getJSONObject( "user" ).optString( "club_del_cuore" );

                    } catch ( JSONException e ) {
                        e.printStackTrace();
                    }

                    UserData.getInstance( mActivity ).saveUserSession(userSession);
                }

            } else {
                // A null response means doInBackground failed or returned nothing, so a generic
                // connection error is shown.
                Dialogs.Popup.getDialog( mActivity, getString(R.string.errore_connessione) ).show();
            }
        }

        @Override
        protected void onCancelled( APIResponse apiResponse ) {
            mActivity.hideProgress();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, logging the attempt and blocking the
            // UI with the progress indicator.
            Analytics.Event.with(mActivity).name("e_authRegister").send();
            // The progress indicator is hidden in onPostExecute() or onCancelled().
            mActivity.showProgress();
        }
    }
}
