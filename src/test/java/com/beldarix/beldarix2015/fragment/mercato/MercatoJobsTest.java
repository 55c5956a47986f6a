/*
 * Exercises the market screens of the home activity: the hub of an auction league, the free-agent
 * list and its buy card, league rosters with a sale and a buy, the random draw, the settings web
 * page and the live-auction activity. Before each test the market cache is reset, the backend
 * started, the user logged in and the player guide downloaded. Most tests reach the market through
 * openMercato, which switches team first. Dialogs are confirmed through ok, and views inside
 * pagers are found with shown, because pages keep hidden copies with the same ids.
 */
package com.beldarix.beldarix2015.fragment.mercato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixAstaLive;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Market area, free-agent buy, rosters and a sale, the draw, market settings, the live auction. */
@RunWith(RobolectricTestRunner.class)
public class MercatoJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        // Resetting the market singleton before the backend starts keeps free agents, rosters and
        // draws from an earlier test out of this one.
        MercatoData.reset();
        Backend.start();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        Backend.downloadGuide(home);
    }

    @After
    public void tearDown() {
        // close finishes the activity's lifecycle in one call before the backend goes down.
        controller.close();
        Backend.stop();
    }

    private Fragment current() {
        return Backend.shown(home);
    }

    /** Lega degli Amici has no free agents left: the market jobs run in Mario's other team, in Lega Aperta. */
    private void openMercato(Fragments.Tag tag) throws Exception {
        // The team is switched before navigating, and the assertion confirms the shared navigation
        // state followed the selection. The wait then needs at least one free-agent id, so the
        // list has loaded for that team.
        Backend.selectTeam(home, "Mario Stars");
        assertEquals("Mario Stars", NavigationData.getInstance().mSquadra.name);
        home.onNavigationItemSelected(tag);
        Backend.await(() -> current() instanceof MercatoMainFragment && MercatoData.getInstance().mSvincolatiIds.length > 0);
    }

    /**
     * Confirms the newest dialog. Idling first lets the dialog appear, and idling afterwards lets
     * the work started by the positive button run before the caller checks anything.
     */
    private static void ok() {
        Backend.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Backend.idle();
    }

    @Test
    public void marketAreaOfAnAuctionLeague() throws Exception {
        home.onNavigationItemSelected(Fragments.Tag.AREA_MERCATO);
        // The hub text is read only after idling, and the card at adapter position 0 of the
        // free-agents and rosters list must then lead to the market's main fragment.
        Backend.idle();
        String hub = Backend.texts(current().getView());
        assertTrue(hub, hub.contains("Real Mario") && hub.contains("Asta live") && hub.contains("Scambi") && hub.contains("Impostazioni mercato"));
        ((RecyclerView) home.findViewById(R.id.dashboard_svincolati_rose)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> current() instanceof MercatoMainFragment);
    }

    @Test
    public void aFullRosterCantBuyMore() throws Exception {
        openMercato(Fragments.Tag.SVINCOLATI);
        // The list must hold players before openCard taps its first row.
        Backend.await(() -> !MercatoData.getInstance().mSvincolati.isEmpty());
        openCard();
        // On this team the assign action gives a dialog with the insufficient-credits text instead
        // of a purchase, and it is dismissed so it does not linger.
        assertTrue(Backend.latestDialogText().contains("Crediti insufficienti"));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Taps the first free agent, then "assign" on its card. */
    private void openCard() throws Exception {
        Backend.idle();
        // shown picks the visible list among the pager's same-id copies, and the idle before it
        // lets the list lay out so position 0 has a view holder.
        RecyclerView list = shown(current().getView(), R.id.sc_cal_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> current() instanceof MercatoSvincolatiPagerFragment);
        // Assign is a menu item of the activity, pressed only once the card pager is in front.
        shadowOf(home).clickMenuItem(R.id.action_assign);
        Backend.idle();
    }

    /** The shown view with this id (pagers keep other pages' copies). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = shown(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void rostersOfTheLeagueThenSellAndBuy() throws Exception {
        openMercato(Fragments.Tag.ROSE);
        Backend.await(() -> Backend.texts(current().getView()).contains("Bianchi Boys"));
        assertTrue(Backend.texts(current().getView()).contains("Mario Stars"));
        // The wait guarantees a roster row exists before the first row's sell button is pressed
        // and ok confirms the sale.
        Backend.await(() -> ((RecyclerView) shown(current().getView(), R.id.squadra_list)).getChildCount() > 0);
        ((RecyclerView) shown(current().getView(), R.id.squadra_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCedi).performClick();
        ok();
        // The sale counts as done once a shown dialog reports saved moves and the cached roster
        // under id 21 holds 15 players.
        Backend.await(() -> shownDialogSays("Movimenti salvati") && MercatoData.getInstance().mRose.get(21L).size() == 15);

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Back on the first pager page, the free-agent list must be filled before its first player
        // is remembered for the later check.
        Backend.await(() -> !MercatoData.getInstance().mSvincolati.isEmpty());
        SchedaCalciatore player = MercatoData.getInstance().mSvincolati.get(0);
        openCard();
        ok();
        // The buy is checked by membership of a Calciatore newly built from the remembered id, so
        // this only passes if equality holds between a new object and the listed one.
        Backend.await(() -> MercatoData.getInstance().mRose.get(21L).contains(new Calciatore(player.getId())));
    }

    private static boolean shownDialogSays(String text) {
        // Searches every dialog ShadowDialog reports as shown, not only the latest, for the text
        // in its window.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> Backend.texts(d.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void drawARandomFreeAgent() throws Exception {
        openMercato(Fragments.Tag.SVINCOLATI);
        shadowOf(home).clickMenuItem(R.id.action_drawing);
        ok();
        // One confirmed draw must give a total of exactly one drawn player, and the latest dialog
        // must name that player.
        assertEquals(1, MercatoData.doGetTotalEstratti(home));
        String name = MercatoData.doGetEstratti(home).get(0).getCalciatore();
        assertTrue(Backend.latestDialogText().contains(name));
    }

    /** A buy and the draw in a league kept on the device: the free agents come from the player guide, a buy and a draw stay on the device. */
    @Test
    public void aLocalLeaguesMarketBuysAndDrawsOnTheDevice() throws Exception {
        // createLocalLeague returns the new team's name, and the two back presses leave two
        // screens before that team is selected.
        String team = Backend.createLocalLeague(home, "Lega del Bar");
        home.onBackPressed();
        home.onBackPressed();
        Backend.idle();
        Backend.selectTeam(home, team);
        home.onNavigationItemSelected(Fragments.Tag.SVINCOLATI);
        Backend.await(() -> current() instanceof MercatoMainFragment && !MercatoData.getInstance().mSvincolati.isEmpty());
        SchedaCalciatore player = MercatoData.getInstance().mSvincolati.get(0);
        openCard();
        // In a device league the buy card names the team, and this is checked before confirming.
        assertTrue(Backend.latestDialogText().contains(team));
        ok();
        // The id is read from the current selection, so the roster lookup uses the local team's
        // key.
        long id = NavigationData.getInstance().mSquadra.ID_Squadra;
        Backend.await(() -> MercatoData.getInstance().mRose.get(id).contains(new Calciatore(player.getId())));

        home.onBackPressed();
        // Back from the card to the main market fragment, where the draw menu item is pressed.
        Backend.await(() -> current() instanceof MercatoMainFragment);
        shadowOf(home).clickMenuItem(R.id.action_drawing);
        ok();
        assertEquals(1, MercatoData.doGetTotalEstratti(home));
        SchedaCalciatore drawn = MercatoData.doGetEstratti(home).get(0);
        assertTrue(Backend.latestDialogText().contains(drawn.getCalciatore()));
    }

    @Test
    public void marketSettingsLoadTheWebPageWithAToken() throws Exception {
        openMercato(Fragments.Tag.SVINCOLATI);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Backend.await(() -> current() instanceof MercatoSettingsFragment
                && shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
        // The address must start with the settings path for id 2 followed by a query, and contain
        // an ott of word characters somewhere.
        assertTrue(url, url.startsWith("https://www.fantasy-league.example/fantacalcio/impostazioni-mercato/2?") && url.matches(".*ott=\\w+.*"));

        // leaving the page again before its token comes back is no crash
        home.onBackPressed();
        Backend.await(() -> !(current() instanceof MercatoSettingsFragment));
        // The settings are reopened and left again right away, before the page's token can arrive.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Backend.idle();
        home.onBackPressed();
        // About a second in total of sleeping and idling lets pending work finish, and the
        // settings fragment must still not be in front afterwards.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            Backend.idle();
        }
        assertFalse(current() instanceof MercatoSettingsFragment);
    }

    @Test
    public void liveAuctionOpensWithAToken() throws Exception {
        home.onNavigationItemSelected(Fragments.Tag.ASTA_LIVE);
        // The auction runs in its own activity: the started intent is captured and built with
        // setup, which drives the activity to resumed.
        Intent intent = shadowOf(home).getNextStartedActivity();
        BeldaRixAstaLive asta = Robolectric.buildActivity(BeldaRixAstaLive.class, intent).setup().get();
        WebView web = asta.findViewById(R.id.webview);
        Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address must begin with the auction page for league 1, immediately followed by the
        // ott parameter.
        assertTrue(url, url.startsWith("https://www.fantasy.example/pages/asta-live/main.php?ID_Lega=1&ott="));
    }
}
