package com.beldarix.beldarix2015;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.stub.StubServer;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Test helper: the stand-in server on a free port with beldarix.api pointing at it, and waiting for AsyncTasks. */
public final class Backend {

    /** Also forgets the data singletons of an earlier test, whose context belongs to an earlier application. */
    public static void start() throws Exception {
        // what Android does at the app's start and Robolectric doesn't: the libraries' init providers
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.beldarix.beldarix2015.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.beldarix.beldarix2015.com.squareup.picasso");
        // the data singletons of an earlier test hold its application and its state
        for (String name : new String[] {"AddLeagueData", "DBManager", "FormInCampoData", "GuidaData", "IabData",
                "InvFormData", "LegheData", "LiveData", "LocalData", "MainStatusData", "MercatoData", "NavigationData",
                "NewsData", "NotificationData", "ProbFormData", "ScambiData", "UpdateManager", "UserData"}) {
            forget(Class.forName("com.beldarix.beldarix2015.data." + name));
        }
        java.lang.reflect.Field dialog = com.beldarix.beldarix2015.fragment.Dialogs.class.getDeclaredField("currentDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        java.lang.reflect.Field update = com.beldarix.beldarix2015.data.UpdateManager.class.getDeclaredField("updateTask");
        update.setAccessible(true);
        update.set(null, null);
        // an app that already ran this version: no first-run download of the player guide
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit()
                .putLong("lastRunVersionCode", BuildConfig.VERSION_CODE).apply();
        StubServer.start(0);
        System.setProperty("beldarix.api", StubServer.baseUrl());
    }

    public static void stop() {
        System.clearProperty("beldarix.api");
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog shown last that still shows (a progress overlay that came and went doesn't count). */
    public static Dialog latestDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The texts of the dialog shown last that still shows, joined. */
    public static String latestDialogText() {
        Dialog d = latestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.getWindow() != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Logs the user in through the login screen's email form, then starts the launcher activity and
     * waits until its dashboard shows; the caller closes the controller.
     */
    public static ActivityController<BeldaRixHome> homeAs(String email, String password) throws Exception {
        BeldaRixUser user = Robolectric.buildActivity(BeldaRixUser.class).create(new Bundle()).start().resume().visible().get();
        user.goToLoginEmail();
        idle();
        ((EditText) user.findViewById(R.id.login_email)).setText(email);
        ((EditText) user.findViewById(R.id.login_password)).setText(password);
        user.findViewById(R.id.log_in).performClick();
        await(() -> UserData.getInstance(user).isValidSession());
        ActivityController<BeldaRixHome> home = Robolectric.buildActivity(BeldaRixHome.class).setup();
        await(() -> home.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        try {
            // the dashboard selects one of the user's teams once they are loaded (a user may have none)
            await(() -> com.beldarix.beldarix2015.data.NavigationData.getInstance().mSquadra != null);
        } catch (AssertionError noTeam) {
            // no team to select
        }
        settle();
        return home;
    }

    /** Waits until no AsyncTask is queued or running and the main looper is idle (the dashboard's loads are done). */
    public static void settle() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        await(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && ShadowLooper.shadowMainLooper().isIdle() ? quiet[0] + 1 : 0) >= 3);
    }

    /** The screen the home activity shows once what the main looper holds (a queued screen switch) has run. */
    public static androidx.fragment.app.Fragment shown(BeldaRixHome home) {
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown views under v, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The URL the web sheet (Dialogs.showWebDialog) loaded last; the sheet shows only once a page finishes. */
    public static String webDialogUrl() throws Exception {
        java.lang.reflect.Field f = com.beldarix.beldarix2015.fragment.Dialogs.class.getDeclaredField("currentDialog");
        f.setAccessible(true);
        com.fp.materialdialog.AbstractDialog dialog = (com.fp.materialdialog.AbstractDialog) f.get(null);
        View sheet = dialog == null ? null : dialog.getCustomView();
        android.webkit.WebView wv = sheet == null ? null : sheet.findViewById(R.id.webview);
        return wv == null ? null : org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl();
    }

    /** The stand-in server's in-memory data (what the app posted shows here). */
    public static org.json.JSONObject serverDb() throws Exception {
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("db");
        f.setAccessible(true);
        return (org.json.JSONObject) f.get(null);
    }

    /**
     * Waits for the next activity a starts whose intent has this action or component class name;
     * the ones before it (the consent screen the launcher may open) are skipped.
     */
    public static android.content.Intent nextStarted(android.app.Activity a, String what) throws Exception {
        android.content.Intent[] found = new android.content.Intent[1];
        await(() -> {
            for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()) != null; )
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /**
     * The user updates the player database from the settings tab ("Aggiorna database") and waits until it is
     * done, then goes back to the tab they were on. The database singleton of an earlier test is forgotten first.
     */
    public static void downloadGuide(BeldaRixHome home) throws Exception {
        forget(com.beldarix.beldarix2015.data.DBManager.class);
        int tab = ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getSelectedItemId();
        home.findViewById(R.id.tab_settings).performClick();
        View settings = shown(home).getView();
        ((com.google.android.material.navigation.NavigationView) settings.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_aggiorna_db, 0);
        TextView text = home.findViewById(R.id.progress_text);
        await(() -> home.getString(R.string.operazione_completata).contentEquals(text.getText()));
        home.findViewById(R.id.progress_panel).performClick();
        home.findViewById(tab).performClick();
        idle();
    }

    /** Forgets a data singleton (its static "instance") of an earlier test. */
    public static void forget(Class<?> singleton) throws Exception {
        java.lang.reflect.Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The user picks one of their teams in the dashboard's team spinner. */
    public static void selectTeam(BeldaRixHome home, String name) throws Exception {
        android.widget.Spinner teams = home.findViewById(R.id.teamSpinner);
        for (int i = 0; i < teams.getCount(); i++)
            if (teams.getItemAtPosition(i) instanceof com.beldarix.beldarix2015.model.core.Squadra
                    && ((com.beldarix.beldarix2015.model.core.Squadra) teams.getItemAtPosition(i)).name.equals(name)) teams.setSelection(i);
        settle();
    }

    /**
     * Through the wizard: a league on the device with one team, the user's; returns that team's name.
     * Saving it without a name first is refused.
     */
    public static String createLocalLeague(BeldaRixHome home, String lega) throws Exception {
        home.onNavigationItemSelected(com.beldarix.beldarix2015.fragment.Fragments.Tag.AGGIUNGI_LEGA);
        for (int id : new int[] {R.id.add_league_btn, R.id.lega_ondevice_btn}) {
            shown(home).getView().findViewById(id).performClick();
            idle();
        }
        android.content.Intent wizard = nextStarted(home, com.beldarix.beldarix2015.activity.BeldaRixAddLeague.class.getName());
        android.app.Activity add = Robolectric.buildActivity(com.beldarix.beldarix2015.activity.BeldaRixAddLeague.class, wizard).setup().get();

        add.findViewById(R.id.ft_league_save).performClick();
        org.junit.Assert.assertEquals(add.getString(R.string.campo_obbligatorio), ((EditText) add.findViewById(R.id.get_league_name)).getError().toString());
        ((EditText) add.findViewById(R.id.get_league_name)).setText(lega);
        ((EditText) add.findViewById(R.id.get_league_credits)).setText("500");
        add.findViewById(R.id.ft_league_save).performClick();

        add.findViewById(R.id.add_team).performClick();
        idle();
        Dialog team = ShadowDialog.getLatestDialog();
        ((EditText) team.findViewById(R.id.get_team_name)).setText(lega + " FC");
        team.findViewById(R.id.is_my_team_tick).performClick();
        team.findViewById(R.id.button_positive).performClick();
        add.findViewById(R.id.save_league).performClick();
        idle();
        org.junit.Assert.assertTrue(add.isFinishing());
        return lega + " FC";
    }
}
