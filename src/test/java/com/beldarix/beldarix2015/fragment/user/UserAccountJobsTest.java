/*
 * Robolectric UI tests that log in as a seed user and drive the home activity's settings tab and
 * the screens its navigation menu opens, all against the stub `Backend` started in `setUp` and
 * stopped in `tearDown`. Each test first calls `login` (usually through `mario`), which fills
 * `controller` and `home`. It then reaches a screen with `choose` or a direct tap and reads the
 * shown fragment through `current`. Checks look both at screen text and at the stub server's JSON
 * database, found per user by `serverUser`. `Backend.idle` and `Backend.await` are called after
 * each tap so that posted or background work has run before anything is read.
 */
package com.beldarix.beldarix2015.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.notifiche.NotificationFragment;
import com.beldarix.beldarix2015.fragment.notifiche.NotificationPrefsFragment;
import com.beldarix.beldarix2015.service.MessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings tab of the seed user and what its menu opens (email login, status 2 and the prefs round trip are in data/*Test). */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest {

    /**
     * Set only by `login` or by the push test when it rebuilds the activity; it stays null in a
     * test that never logs in, which is why `tearDown` checks it.
     */
    private ActivityController<BeldaRixHome> controller;
    /**
     * Always the activity of `controller`, so it must be reassigned whenever `controller` is
     * replaced.
     */
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        // The activity is paused, stopped and destroyed while the stub backend is still running;
        // `Backend.stop` comes only afterwards.
        if (controller != null) controller.pause().stop().destroy();
        Backend.stop();
    }

    private void login(String email, String password) throws Exception {
        // `Backend.homeAs` gives a home activity already signed in with these credentials; every
        // test that reads `home` must call this first.
        controller = Backend.homeAs(email, password);
        home = controller.get();
    }

    private void mario() throws Exception {
        login("mario@example.org", "forza123");
    }

    private Fragment current() {
        // The fragment `Backend` reports as shown in the home activity; callers re-read it after
        // each navigation, because a menu action replaces it.
        return Backend.shown(home);
    }

    /** Taps the settings tab, then the menu item. */
    private void choose(int itemId) {
        // The navigation view lives inside the settings fragment's layout, so the tab must be
        // shown and the main looper idled before the view lookup below can find it.
        home.findViewById(R.id.tab_settings).performClick();
        Backend.idle();
        NavigationView nav = current().getView().findViewById(R.id.navigation_view);
        // Runs the item's action as a tap on it would, with no flags (0); the second idle lets the
        // resulting fragment or dialog appear before the caller inspects it.
        nav.getMenu().performIdentifierAction(itemId, 0);
        Backend.idle();
    }

    /**
     * Depth-first search for the first visible `Button` whose text equals `text` exactly
     * (`contentEquals` compares any `CharSequence`); returns null when none matches, and callers
     * click the result directly, so a missing button fails the test with a `NullPointerException`.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && v.isShown() && text.contentEquals(((Button) v).getText())) return (Button) v;
        // The `instanceof` test in the loop condition makes leaf views end the loop at once, so
        // only groups are descended into.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    /**
     * Linear scan of the stub server's `users` array for the record with this `uid`; returns null
     * if none, so a chained `getString` on a missing user throws.
     */
    private static JSONObject serverUser(int uid) throws Exception {
        org.json.JSONArray users = Backend.serverDb().getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getInt("uid") == uid) return users.getJSONObject(i);
        return null;
    }

    /**
     * The hub lists the logged-in email and the player-database update entry; the notifications
     * item must then replace it with the prefs screen, and `await` keeps polling until both the
     * fragment type and its text match.
     */
    @Test
    public void settingsHubShowsTheUserAndOpensNotificationPrefs() throws Exception {
        mario();
        home.findViewById(R.id.tab_settings).performClick();
        Backend.idle();
        String texts = Backend.texts(current().getView());
        assertTrue(texts.contains("mario@example.org"));
        assertTrue(texts.contains("Aggiorna database calciatori"));

        choose(R.id.nav_notifiche);
        Backend.await(() -> current() instanceof NotificationPrefsFragment
                && Backend.texts(current().getView()).contains("Notizie e calciomercato"));
    }

    /**
     * The edit form arrives prefilled from the server, with the surname and the club `Torino`.
     * Changing only the club and tapping `Fatto` must update the club on the server record, leave
     * the stored gender `M` untouched, and update the local session as well.
     */
    @Test
    public void editProfileSavesOnTheServer() throws Exception {
        mario();
        choose(R.id.nav_edit_account);
        Backend.await(() -> current() instanceof UserRegistrationFragment
                && Backend.texts(current().getView()).contains("Rossi"));
        TextView club = current().getView().findViewById(R.id.club_autocomplete);
        assertEquals("Torino", club.getText().toString());
        club.setText("Juventus");
        button(current().getView(), "Fatto").performClick();
        Backend.await(() -> Backend.latestDialogText().contains("Dati salvati"));

        assertEquals("Juventus", serverUser(1).getString("club_del_cuore"));
        assertEquals("M", serverUser(1).getString("sesso"));
        assertEquals("Juventus", UserData.getInstance(home).UserSessionInfo.user_favclub);
    }

    /**
     * Both web screens are opened with a one-time token of 32 lowercase hex characters in the
     * query. Dots in the patterns are escaped so they match literally.
     */
    @Test
    public void advancedSettingsAndAvatarOpenWithAOneTimeToken() throws Exception {
        mario();
        choose(R.id.nav_edit_account_advanced);
        Backend.await(() -> current() instanceof UserAccountEditAdvancedFragment
                && shadowOf((WebView) current().getView().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) current().getView().findViewById(R.id.webview)).getLastLoadedUrl()
                .matches("https://www\\.league-app\\.example/user/\\?showContentOnly=1&ott=[0-9a-f]{32}"));

        // the profile picture in the header opens the avatar creator
        home.onBackPressed();
        current().getView().findViewById(R.id.profileImageView).performClick();
        Backend.await(() -> current() instanceof UserAccountCreateAvatarFragment
                && shadowOf((WebView) current().getView().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) current().getView().findViewById(R.id.webview)).getLastLoadedUrl()
                .matches("https://www\\.league-app\\.example/avatar/create\\?showContentOnly=1&ott=[0-9a-f]{32}&os=android&token=.+"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheLogin() throws Exception {
        mario();
        // The session id is read before logout so that it can be compared with what the stub
        // server hands out for user 1 afterwards.
        String sessid = UserData.getInstance(home).UserSessionInfo.sess_id;
        home.findViewById(R.id.tab_settings).performClick();
        Backend.idle();
        current().getView().findViewById(R.id.logout).performClick();
        Backend.await(() -> !UserData.getInstance(home).isValidSession());

        // Logout starts the login activity for a result; reading it here also removes it from the
        // shadow's queue of started activities.
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(login.getComponent().getClassName().endsWith("BeldaRixUser"));
        assertFalse(com.beldarix.stub.StubServer.openSession(1).equals(sessid));
    }

    @Test
    public void nearbyUsersAroundTheLocationFix() throws Exception {
        mario();
        // Permissions are granted and the network provider is enabled before the screen opens, so
        // the fragment can listen for locations; the fix is simulated only after the fragment is
        // shown, so its listener receives it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        choose(R.id.nav_users_nearby);
        assertTrue(current() instanceof UserNearbyFragment);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.07);
        here.setLongitude(7.68);
        shadowOf(lm).simulateLocation(here);
        Backend.idle();

        // Picks the 5 km radius before searching, which is what leaves the second seeded user out
        // of the results.
        current().getView().findViewById(R.id.distance_5km).performClick();
        current().getView().findViewById(R.id.nearby_search).performClick();
        RecyclerView list = current().getView().findViewById(R.id.usernearby_list);
        // Waits for both adapter items and laid-out child views, because `Backend.texts` reads the
        // views rather than the adapter.
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        String texts = Backend.texts(list);
        assertTrue(texts.contains("giulia"));
        assertFalse(texts.contains("luca")); // Bologna is farther than 5 km
    }

    @Test
    public void pushesRegisterTheDeviceAndTheirNotificationOpensTheInbox() throws Exception {
        mario();
        // what the push host delivers, to the app's messaging service
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onNewToken("token-1");
        assertEquals("1", Backend.serverDb().getJSONObject("devices").getJSONObject("token-1").getString("uid"));
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Formazione").addData("message", "Invia la formazione entro le 18").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Mercato").addData("message", "Nuova offerta per Rossi").build());

        // the tap on the posted notification starts the launcher, which shows the inbox
        List<Notification> posted = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification per received message; index 1 is the second one, whose content intent
        // is replayed below.
        assertEquals(2, posted.size());
        Intent tap = shadowOf(posted.get(1).contentIntent).getSavedIntent();
        // The current activity is torn down before a new one is built from the notification's
        // saved intent, the way a tap on it would launch the app; the new controller replaces the
        // old one so `tearDown` still destroys it.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(BeldaRixHome.class, tap).setup();
        home = controller.get();
        Backend.await(() -> current() instanceof NotificationFragment
                && Backend.texts(current().getView()).contains("Invia la formazione entro le 18")
                && Backend.texts(current().getView()).contains("Nuova offerta per Rossi"));

        // Cleaning asks for confirmation first; only after its positive button is pressed must the
        // messages leave the list and the `inbox` key leave the `notifications` preferences.
        shadowOf(home).clickMenuItem(R.id.action_clean_notifications);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idle();
        assertFalse(Backend.texts(current().getView()).contains("Invia la formazione"));
        assertFalse(home.getSharedPreferences("notifications", 0).contains("inbox"));
    }

    @Test
    public void backupThenRestore() throws Exception {
        mario();
        choose(R.id.nav_backup);
        // The backup sheet stays open across the steps, while each action on it opens its own
        // confirmation dialog, fetched as the latest dialog. The order matters: the first restore
        // hits the empty case, the backup then stores data, and the second restore succeeds.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // nothing saved yet: the server says so
        sheet.findViewById(R.id.restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Backend.await(() -> Backend.latestDialogText().contains("Nessun backup trovato"));

        sheet.findViewById(R.id.backup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Backend.await(() -> Backend.latestDialogText().contains("Backup salvato"));
        assertTrue(serverUser(1).has("backup"));
        sheet.findViewById(R.id.restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Backend.await(() -> "Salvataggio completato".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void supportWritesAMailWithTheDiagnostics() throws Exception {
        mario();
        choose(R.id.nav_support);
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(Backend.texts(list.getWindow().getDecorView()).contains("Chiedi supporto su Facebook"));
        RecyclerView rv = list.getRecyclerView();
        // The dialog's list is measured and laid out by hand so that view holders exist for
        // `findViewHolderForAdapterPosition`; position 1 is the list's second row.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The mail intent comes wrapped in a chooser. Its `mailto` data's scheme-specific part is
        // the support address, and its body carries the diagnostics, including the user id.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("uid: 1"));
    }

    @Test
    public void gdprOpensTheConsentScreenAndInfoShowsTheVersion() throws Exception {
        mario();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        choose(R.id.nav_gdpr);
        Intent cmp = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.bralelio.cmp.CMPActivity", cmp.getComponent().getClassName());

        choose(R.id.nav_info);
        // The info item shows a dialog whose text includes the app's version name and version
        // code.
        assertTrue(Backend.latestDialogText().contains("Versione: 11.3.2 (2024051500)"));
    }

    /**
     * The seed user with uid 3 logs in with an incomplete profile and gets the completion sheet. A
     * first submit with an empty surname only sets an error on that field. After the fields are
     * filled and a birth date is picked (month 0 is January), the submit must remove the sheet.
     * The server record must then hold the surname and gender, and a club that the test never
     * typed.
     */
    @Test
    public void anIncompleteProfileMustBeCompletedFirst() throws Exception {
        login("luca@example.org", "pallone789");
        Backend.idle();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("user_account_complete_fragment");
        View v = sheet.getView();
        v.findViewById(R.id.completa_registrazione).performClick();
        assertEquals("Inserisci il cognome", ((TextView) v.findViewById(R.id.surname)).getError().toString());

        ((TextView) v.findViewById(R.id.surname)).setText("Gialli");
        ((TextView) v.findViewById(R.id.name)).setText("Luca");
        v.findViewById(R.id.gender_male).performClick();
        v.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        v.findViewById(R.id.completa_registrazione).performClick();
        Backend.await(() -> home.getSupportFragmentManager().findFragmentByTag("user_account_complete_fragment") == null);

        assertFalse(UserData.getInstance(home).incompleteUserProfile());
        assertEquals("Gialli", serverUser(3).getString("cognome"));
        assertEquals("M", serverUser(3).getString("sesso"));
        assertFalse(serverUser(3).getString("club_del_cuore").isEmpty());
    }
}
