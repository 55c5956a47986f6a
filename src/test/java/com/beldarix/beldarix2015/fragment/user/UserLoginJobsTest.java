/*
 * Robolectric tests of the login activity, whose session is cleared in `setUp` before the activity
 * is built, so the login screen is what shows. `current` returns the fragment in `R.id.content`,
 * and the registration and Apple sign-in screens are reached through that fragment's child
 * fragment manager. The terms checkbox must be ticked before any sign-in or registration path
 * proceeds. Results are checked through dialogs, started intents and the stored session.
 */
package com.beldarix.beldarix2015.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.data.UserData;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen of BeldaRixUser: sign-in services, lost password, registration. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginJobsTest {

    /**
     * Rebuilt for each test in `setUp`, after the session has been cleaned.
     */
    private BeldaRixUser user;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Cleans the stored session first, so the activity built next cannot start out already
        // logged in.
        UserData.getInstance(RuntimeEnvironment.getApplication()).cleanUserSession();
        user = Robolectric.buildActivity(BeldaRixUser.class).setup().get();
        Backend.idle();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private Fragment current() {
        // The fragment currently placed in the activity's content container; it changes when login
        // or registration is opened.
        return user.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Each social button is checked in turn: unticked terms show an alert and start nothing.
     * Google's sign-in intent is answered with a cancelled result. Facebook starts no activity.
     * Apple's web dialog is fed two redirects by calling its `WebViewClient` directly: one with an
     * error, whose `error_description` is decoded with `+` as a space and shown, and one with a
     * code, whose refused exchange must leave no session and the activity open.
     */
    @Test
    public void socialSignInFindsNoServiceAndLeavesNoSession() throws Exception {
        // the terms aren't accepted yet: the alert, and nothing starts
        user.findViewById(R.id.google_login_button).performClick();
        assertTrue(Backend.latestDialogText().contains("accetta i termini"));
        assertEquals(null, shadowOf(user).getNextStartedActivity());
        ((CheckBox) user.findViewById(R.id.accept_terms_chk)).setChecked(true);

        // Google: the sign-in screen comes back without an account
        user.findViewById(R.id.google_login_button).performClick();
        Backend.idle();
        Intent google = shadowOf(user).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.NO_IMPL", google.getAction());
        shadowOf(user).receiveResult(google, Activity.RESULT_CANCELED, null);
        // Facebook: the SDK finds no login screen to start (its error only goes to the log)
        user.findViewById(R.id.facebook_login_button).performClick();
        Backend.idle();
        assertEquals(null, shadowOf(user).getNextStartedActivity());
        // Apple: its page, which comes back to the app with an error
        user.findViewById(R.id.apple_login_button).performClick();
        Backend.idle();
        DialogFragment apple = (DialogFragment) current().getChildFragmentManager().findFragmentByTag("dialog");
        WebView web = apple.getDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://appleid.apple.com/auth/authorize?"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.app.example/openid-connect/apple/android?success=false&error_description=Servizio+non+raggiungibile");
        Backend.idle();

        assertTrue(Backend.latestDialogText().contains("Servizio non raggiungibile"));
        // or with a code, whose exchange for tokens is refused
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.app.example/openid-connect/apple/android?success=true&code=c0de&first_name=Mario&last_name=Rossi");
        Backend.settle();
        assertFalse(UserData.getInstance(user).isValidSession());
        assertFalse(user.isFinishing());
    }

    @Test
    public void lostPasswordOpensTheWebForm() throws Exception {
        ((CheckBox) user.findViewById(R.id.accept_terms_chk)).setChecked(true);
        user.findViewById(R.id.email_login_button).performClick();
        Backend.idle();
        user.findViewById(R.id.lost_password).performClick();
        // The lost-password link opens a web dialog at the site's password page with
        // `showContentOnly=1`; the whole URL must match exactly.
        assertEquals("https://www.app.example/user/password?showContentOnly=1", Backend.webDialogUrl());
    }

    /**
     * Step 1 checks the username against the server, so the `usernameLayout` error is awaited: a
     * name already taken gives `Username già in uso` and keeps step 1. With a free name, step 2
     * appears as another child fragment and is awaited until resumed. Then the birth date (month 4
     * is May) and the other fields are filled. Submitting must create a valid session with the
     * chosen name and gender `M`, show the completion dialog and finish the activity.
     */
    @Test
    public void registrationChecksTheNamesThenCreatesTheAccount() throws Exception {
        ((CheckBox) user.findViewById(R.id.accept_terms_chk)).setChecked(true);
        user.findViewById(R.id.register_button).performClick();
        Backend.idle();
        Fragment reg = current();
        Fragment step1 = reg.getChildFragmentManager().getFragments().get(0);
        ((EditText) step1.getView().findViewById(R.id.username)).setText("mario");
        ((EditText) step1.getView().findViewById(R.id.email)).setText("nuovo@example.org");
        step1.getView().findViewById(R.id.nextBtn).performClick();
        Backend.await(() -> ((TextInputLayout) step1.getView().findViewById(R.id.usernameLayout)).getError() != null);
        assertEquals("Username già in uso", ((TextInputLayout) step1.getView().findViewById(R.id.usernameLayout)).getError().toString());

        ((EditText) step1.getView().findViewById(R.id.username)).setText("nuovo");
        step1.getView().findViewById(R.id.nextBtn).performClick();
        Backend.await(() -> step2(reg) != null && step2(reg).isResumed());
        android.view.View v = step2(reg).getView();
        ((EditText) v.findViewById(R.id.surname)).setText("Verdi");
        ((EditText) v.findViewById(R.id.name)).setText("Nino");
        v.findViewById(R.id.gender_male).performClick();
        v.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        ((TextView) v.findViewById(R.id.club_autocomplete)).setText("Torino");
        v.findViewById(R.id.nextBtn).performClick();
        Backend.await(() -> UserData.getInstance(user).isValidSession());

        assertTrue(Backend.latestDialogText().contains("Registrazione completata"));
        assertEquals("nuovo", UserData.getInstance(user).UserSessionInfo.user_name);
        assertEquals("M", UserData.getInstance(user).UserSessionInfo.user_gender);
        assertTrue(user.isFinishing());
    }

    /**
     * Returns the first child fragment of the registration screen that is a step-2 fragment, or
     * null while none has been added yet; the `await` above calls it for both the null check and
     * `isResumed`.
     */
    private static UserRegistrationStep2Fragment step2(Fragment reg) {
        for (Fragment f : reg.getChildFragmentManager().getFragments())
            if (f instanceof UserRegistrationStep2Fragment) return (UserRegistrationStep2Fragment) f;
        return null;
    }
}
