/*
 * Runs app-level flows against Backend with a logged-in home activity. The flows are the purchase
 * screen without billing, the guide's premium dialog, the player database's download, reset and
 * update, the forced update check, and sharing. Each test logs in itself, so it can change
 * preferences or server data before the activity starts. The test reaches each screen through menu
 * actions and clicks, then reads the started intents, dialogs and toasts through Robolectric
 * shadows.
 */
package com.beldarix.beldarix2015.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.UpdateManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchases, the guide's paywall, the player DB, the version check and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Null until login() runs; tearDown checks it, so a test that fails before logging in still
     * stops Backend.
     */
    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Backend.stop();
    }

    /**
     * Keeps the controller so tearDown can pause, stop and destroy the activity before
     * Backend.stop.
     */
    private void login() throws Exception {
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
    }

    /**
     * Backend.shown must return the settings fragment here; otherwise the lookup yields null or a
     * different view.
     */
    private NavigationView settingsMenu() {
        home.findViewById(R.id.tab_settings).performClick();
        Fragment f = Backend.shown(home);
        return f.getView().findViewById(R.id.navigation_view);
    }

    @Test
    public void premiumShowsBillingUnavailable() throws Exception {
        login();
        // performIdentifierAction runs the item's action as a tap would; the started intent must
        // carry the referral extra dashSettings.
        settingsMenu().getMenu().performIdentifierAction(R.id.nav_premium, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("dashSettings", intent.getStringExtra("referral"));

        // Built from that intent so it gets the extra; after Backend.idle the status shows the
        // no-billing message.
        BeldaRixPurchase purchase = Robolectric.buildActivity(BeldaRixPurchase.class, intent).setup().get();
        Backend.idle();
        assertEquals("Gli acquisti non sono disponibili su questo dispositivo", ((TextView) purchase.findViewById(R.id.purchase_status)).getText().toString());
        LinearLayout products = purchase.findViewById(R.id.purchase_products);
        assertTrue(products.getChildCount() > 0);
        // The size check above keeps this loop from passing on an empty product list.
        for (int i = 0; i < products.getChildCount(); i++) assertFalse(products.getChildAt(i).isEnabled());
    }

    @Test
    public void lockedGuideShowsThePaywallWhoseUnlocksFindNoStore() throws Exception {
        login();
        home.selectTab("guida");
        // While the guide is locked, purchaseGuida(true) returns false and the dialog tagged
        // premium appears; Backend.idle lets the fragment transaction commit before
        // findFragmentByTag.
        assertFalse(home.purchaseGuida(true));
        Backend.idle();
        DialogFragment paywall = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("premium");
        assertTrue(Backend.texts(paywall.getDialog().getWindow().getDecorView()).contains("Guarda un video e sblocca per 120 minuti"));
        // The pay option needs a package that is not installed here, so a toast names it as not
        // found and the dialog is removed.
        paywall.getDialog().findViewById(R.id.sblocca_pagamento).performClick();
        Backend.idle();
        assertEquals("com.beldarix.gaf_2021 not found!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("premium"));

        // the video: no ad is served, the guide stays locked
        assertFalse(home.purchaseGuida(true));
        Backend.idle();
        paywall = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("premium");
        paywall.getDialog().findViewById(R.id.sblocca_rewarded).performClick();
        Backend.idle();
        // Still false after the video option, so the guide has not been unlocked.
        assertFalse(home.purchaseGuida(false));
    }

    @Test
    public void theFirstRunOfANewVersionDownloadsThePlayerGuide() throws Exception {
        // Removing lastRunVersionCode makes this start count as the first run of the version;
        // apply writes to disk later, but the in-memory preferences change at once, so login sees
        // the change.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit().remove("lastRunVersionCode").apply();
        login();
        // contentEquals compares the TextView's CharSequence directly; the wait ends only when the
        // progress text reads the completion message.
        Backend.await(() -> "Operazione completata".contentEquals(((TextView) home.findViewById(R.id.progress_text)).getText()));
        assertTrue(DBManager.getInstance(home).getAllScCalciatori().size() > 0);
    }

    @Test
    public void resetThenUpdateThePlayerDatabase() throws Exception {
        login();
        // Looked up once and read inside the lambdas below, so they must stay the same views for
        // the whole test.
        View panel = home.findViewById(R.id.progress_panel);
        View bar = home.findViewById(R.id.progress_bar);
        // an update started with the app runs to its end first
        Backend.await(() -> panel.getVisibility() != View.VISIBLE || bar.getVisibility() != View.VISIBLE);
        home.findViewById(R.id.progress_panel).performClick();

        NavigationView nav = settingsMenu();
        // A long press on the update item's badge makes the hidden reset item visible, which is
        // checked before the reset is triggered.
        nav.getMenu().findItem(R.id.nav_aggiorna_db).getActionView().findViewById(R.id.menu_badge).performLongClick();
        assertTrue(nav.getMenu().findItem(R.id.nav_reset_db).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_reset_db, 0);
        assertTrue(Backend.latestDialogText().contains("Vuoi davvero reimpostare il database?"));
        // Confirming empties the player table at once, with no wait, and hides the reset item
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals(0, DBManager.getInstance(home).getAllScCalciatori().size());
        assertFalse(nav.getMenu().findItem(R.id.nav_reset_db).isVisible());

        // The progress panel shows straight away; once the completion text appears, the table has
        // rows again and UpdateManager's mUpdates reads 0.
        nav.getMenu().performIdentifierAction(R.id.nav_aggiorna_db, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Backend.await(() -> "Operazione completata".contentEquals(((TextView) home.findViewById(R.id.progress_text)).getText()));
        assertTrue(DBManager.getInstance(home).getAllScCalciatori().size() > 0);
        assertEquals(0, UpdateManager.getInstance().mUpdates);
    }

    @Test
    public void anOutdatedAppMustBeUpdated() throws Exception {
        // Long.MAX_VALUE is above any version code, so the check at login finds the app outdated;
        // the server data is changed before login so the first check sees it.
        Backend.serverDb().getJSONObject("app").put("minVersionCode", Long.MAX_VALUE);
        login();
        Backend.await(() -> Backend.latestDialogText().contains("Aggiornamento obbligatorio"));
        assertTrue(Backend.latestDialogText().contains("È disponibile una nuova versione dell'app"));
        while (shadowOf(home).getNextStartedActivity() != null) ;

        // The empty loop above drains activities started during login, so the next started intent
        // comes from this click: a market URI built from the package name.
        Backend.latestDialog().findViewById(R.id.aggiorna_ora).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void shareTheAppFromTheDashboard() throws Exception {
        login();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above drains activities started at login, so the intent read next belongs to
        // this click.
        home.findViewById(R.id.share_panel).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.fantasy.example/landing-pages/app", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
