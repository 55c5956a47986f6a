/*
 * Drives the email login screen against the stub backend and checks what UserData keeps. A correct
 * password stores the session both in memory and in the user_session preferences, and closes the
 * screen. A wrong password leaves no session and shows the server's message. A status-2 answer to
 * another call clears a stored session. setUp empties the session first, so each test starts
 * logged out.
 */
package com.beldarix.beldarix2015.data;

import com.beldarix.beldarix2015.Backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.model.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    private UserData userData;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        userData = UserData.getInstance(RuntimeEnvironment.getApplication());
        userData.cleanUserSession();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * The login screen with its email form, filled in and sent. (Created from a saved state, so the
     * first screen with the social buttons is not added: the Facebook SDK isn't set up in tests.)
     */
    private BeldaRixUser loginWith(String email, String password) {
        BeldaRixUser activity = Robolectric.buildActivity(BeldaRixUser.class).create(new Bundle()).start().resume().visible().get();
        activity.goToLoginEmail();
        // The switch to the email form is queued on the main looper. Idling runs it, so the email
        // and password fields exist before they are looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.log_in).performClick();
        return activity;
    }

    @Test
    public void emailLoginStoresTheSession() throws Exception {
        BeldaRixUser activity = loginWith("mario@example.org", "forza123");
        // The login request is asynchronous, so the checks wait until UserData holds a valid
        // session.
        Backend.await(() -> userData.isValidSession());

        assertEquals(1, userData.UserSessionInfo.user_id);
        assertEquals("Rossi", userData.UserSessionInfo.user_lastname);
        // kept across a restart of the app: the stored session is read back
        assertEquals(userData.UserSessionInfo.sess_id, RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_session", 0).getString("sess_id", null));
        // A successful login finishes the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageWithoutASession() throws Exception {
        BeldaRixUser activity = loginWith("mario@example.org", "sbagliata");
        Backend.await(() -> Backend.latestDialogText().contains("Email o password non corretti"));

        assertFalse(userData.isValidSession());
        // After a failed login the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void status2ClearsTheSession() throws Exception {
        UserSession stale = new UserSession();
        stale.user_id = 1;
        // The stub never issued this session id, so the server is expected to answer the next call
        // with status 2.
        stale.sess_id = "not-given-out";
        userData.saveUserSession(stale);
        // The session counts as valid locally until the server rejects it.
        assertTrue(userData.isValidSession());

        BeldaRixUser activity = Robolectric.buildActivity(BeldaRixUser.class).create(new Bundle()).get();
        // Any authenticated call would do here. The league teams call is used to get the status-2
        // answer.
        LegheData.doGetLgSquadre(activity, true, false);
        Backend.await(() -> !userData.isValidSession());

        assertEquals(0, userData.UserSessionInfo.user_id);
        // The id is removed from the stored preferences as well as from memory, so the stale
        // session does not come back on a restart.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_session", 0).contains("sess_id"));
    }
}
