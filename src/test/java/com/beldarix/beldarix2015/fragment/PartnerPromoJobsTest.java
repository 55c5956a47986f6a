/*
 * Drives the home screen, logged in as the seed user, through partner and promo screens: the
 * Fantaballottaggi sheet and its don't-show-again choice, the games screen opened with a one-time
 * token, the promo dialog and its repeat limit, the Fantapazzisti dialog that leads to nearby
 * users, and the live-projections dialog in the lineups pager. Dialogs are found with
 * ShadowDialog.getLatestDialog, so an action that opens no new dialog shows up as the latest
 * dialog staying the same object. Intents the app starts are read with Backend.nextStarted and
 * checked by action or target class.
 */
package com.beldarix.beldarix2015.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixGame;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CustomItem;
import com.beldarix.beldarix2015.data.FormInCampoData;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;
import com.beldarix.beldarix2015.fragment.user.UserNearbyFragment;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Partner games and links, promo pop-ups, the live-projections dialog; for the seed user. */
@RunWith(RobolectricTestRunner.class)
public class PartnerPromoJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Each test begins on the home activity of the seed user, logged in by email.
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy before the backend stops.
        controller.pause().stop().destroy();
        Backend.stop();
    }

    @Test
    public void partnerGamesAndLinks() throws Exception {
        // Fantaballottaggi from the dashboard's menu: "don't show again", then on to the partner
        ((NavigationView) home.findViewById(R.id.prob_voti_navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_fantaballottaggi, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.non_mostrare).performClick();
        // The choice is stored as fantaballottaggiPopup in dash_prefs202324. The default of true
        // in this read means a missing key would fail the check, so the click must have written
        // false.
        assertFalse(home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE).getBoolean("fantaballottaggiPopup", true));
        sheet.findViewById(R.id.continua_su_fantaballottaggi).performClick();
        // Continuing leaves the app through an ACTION_VIEW intent to the partner page.
        assertEquals("https://lineup-partner.example/promo", Backend.nextStarted(home, Intent.ACTION_VIEW).getDataString());
        // chosen not to see it again: the partner page opens without the sheet
        home.onNavigationItemSelected(Fragments.Tag.FANTABALLOTTAGGI);
        assertEquals("https://lineup-partner.example/promo", Backend.nextStarted(home, Intent.ACTION_VIEW).getDataString());
        // The latest dialog is still the earlier sheet, so no new sheet was shown.
        assertSame(sheet, ShadowDialog.getLatestDialog());

        // the games open in their own screen, with a one-time token
        home.onNavigationItemSelected(Fragments.Tag.GIOCHI);
        // The games screen is a separate activity. The test builds it from the intent the home
        // screen started, which carries what it needs to load the page.
        Intent games = Backend.nextStarted(home, BeldaRixGame.class.getName());
        BeldaRixGame game = Robolectric.buildActivity(BeldaRixGame.class, games).setup().get();
        Backend.await(() -> shadowOf((WebView) game.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) game.findViewById(R.id.webview)).getLastLoadedUrl()
                .matches("https://www.fantasy.example/pages/giochi/main.php\\?ott=\\w+"));
    }

    @Test
    public void promoShowsAtMostOnceInTwoHours() throws Exception {
        home.onNavigationItemSelected(Fragments.Tag.PROMO);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        // The dialog's texts include the promo_mondiale_desc string.
        assertTrue(Backend.texts(promo.getWindow().getDecorView()).contains(home.getText(R.string.promo_mondiale_desc)));
        promo.findViewById(R.id.scarica_ora).performClick();
        // The download button opens a store page whose link ends with the app's package id, then
        // closes the dialog.
        assertTrue(Backend.nextStarted(home, Intent.ACTION_VIEW).getDataString().endsWith("details?id=com.beldarix.nations"));
        assertFalse(promo.isShowing());

        home.onNavigationItemSelected(Fragments.Tag.PROMO);
        // A second request right after the first opens no dialog, because the latest dialog is
        // still the first promo.
        assertSame(promo, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fantapazzistiPromoLeadsToTheNearbyUsers() throws Exception {
        Dialogs.showFantapazzistiDialog(home, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.continua).performClick();
        assertTrue(Backend.shown(home) instanceof UserNearbyFragment);
    }

    @Test
    public void liveProjectionsDialogTurnsTheProjectionsOff() throws Exception {
        // FormInCampoData is reset so the matchdays load afresh from the server data edited below
        // and not from an earlier cache.
        FormInCampoData.reset();
        // the current matchday has been played and its results aren't computed yet
        JSONObject giornata = Backend.serverDb().getJSONArray("giornate").getJSONObject(2);
        // The third matchday gets a start time two hours in the past, and each of its matches gets
        // the status FP.
        giornata.put("timestamp", System.currentTimeMillis() / 1000 - 7200);
        for (int i = 0; i < giornata.getJSONArray("partite").length(); i++)
            giornata.getJSONArray("partite").getJSONObject(i).put("status", "FP");
        home.onNavigationItemSelected(Fragments.Tag.FORM_IN_CAMPO);
        Backend.idle();
        ListView days = home.findViewById(R.id.fgiornate_list);
        Backend.await(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        int day = 0;
        // Only rows of type 0 hold a matchday (LgFGiornata). The loop stops at the one with id
        // 303. If none matches, day ends equal to the count.
        for (; day < days.getAdapter().getCount(); day++) {
            CustomItem item = (CustomItem) days.getAdapter().getItem(day);
            if (item.getType() == 0 && ((LgFGiornata) item.getItem()).ID_Giornata == 303) break;
        }
        days.performItemClick(null, day, 0);
        // The pager's toolbar is built asynchronously, so the wait also requires the
        // live-projections item to be visible.
        Backend.await(() -> home.findViewById(R.id.pager_toolbar) != null
                && ((Toolbar) home.findViewById(R.id.pager_toolbar)).getMenu().findItem(R.id.action_proiezioni_live).isVisible());
        ((Toolbar) home.findViewById(R.id.pager_toolbar)).getMenu().performIdentifierAction(R.id.action_proiezioni_live, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button offers to turn projections off, which means they start switched on.
        assertEquals(home.getString(R.string.disattiva_pl), ((TextView) dialog.findViewById(R.id.proiezioni_live_button)).getText().toString());
        dialog.findViewById(R.id.proiezioni_live_button).performClick();
        assertFalse(dialog.isShowing());
        // Clicking the button closes the dialog and stores proiezioniVotiLiveMode as false. The
        // default of true in this read means only a written false passes.
        assertFalse(home.getSharedPreferences("leaguesPrefs202324", Context.MODE_PRIVATE).getBoolean("proiezioniVotiLiveMode", true));
    }
}
