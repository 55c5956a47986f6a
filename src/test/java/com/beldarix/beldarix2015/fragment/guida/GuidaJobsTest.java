/*
 * Drives the home activity through the guide tab under Robolectric and checks three flows: the
 * guide's landing screen, a player card before and after the guide purchase is granted, and a club
 * card. setUp logs a test account in, forgets the cached news, downloads the guide and taps the
 * guide tab, so each test starts on the guide's main fragment. tearDown ends the activity in
 * lifecycle order and only then stops Backend. current() and list() look up whichever fragment
 * Backend reports as shown, so every lookup follows the latest navigation instead of holding views
 * from an earlier screen.
 */
package com.beldarix.beldarix2015.fragment.guida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.util.Utils;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The guide's home, player cards (guide not bought, then bought), club cards; after a database update. */
@RunWith(RobolectricTestRunner.class)
public class GuidaJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // News data is forgotten before the activity is created, ahead of the first test's check
        // on the news carousel's titles.
        Backend.forget(NewsData.class);
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        // Needs the activity, so it comes after controller.get(); it runs before the tab click, so
        // the guide screens are opened only after the download.
        Backend.downloadGuide(home);
        home.findViewById(R.id.tab_guida).performClick();
        Backend.idle();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy follow the Android lifecycle order; Backend is stopped only
        // after the activity is gone.
        controller.pause().stop().destroy();
        Backend.stop();
    }

    private Fragment current() {
        return Backend.shown(home);
    }

    /**
     * Searches the view of the fragment shown at the time of the call, so a RecyclerView kept
     * across a navigation would not be picked up by mistake.
     */
    private RecyclerView list(int id) {
        return current().getView().findViewById(id);
    }

    @Test
    public void guideHomeShowsNewsTopPlayersAndOpensTheAuctionManager() throws Exception {
        assertTrue(current() instanceof GuidaMainFragment);
        Backend.await(() -> list(R.id.rss_carousel_view).getChildCount() > 0);
        assertTrue(Backend.texts(list(R.id.rss_carousel_view)).contains("Notizia 1: aggiornamenti dal ritiro"));
        assertTrue(list(R.id.schede_carousel_view).getChildCount() > 0);

        current().getView().findViewById(R.id.asta_manager_btn).performClick();
        Backend.await(() -> Backend.webDialogUrl() != null);
        // The pattern pins the path and the exact order of the query parameters, and accepts any
        // run of word characters as the ott value; the URL is also the assertion message, so a
        // mismatch prints it.
        assertTrue(Backend.webDialogUrl(), Backend.webDialogUrl().matches(
                "https://www.app.example/guida-asta-fantacalcio/asta-manager\\?showContentOnly=1&os=android&ott=\\w+"));

        ((NavigationView) current().getView().findViewById(R.id.guida_navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_top_players, 0);
        assertTrue(current() instanceof ScCalciatoreMainFragment);
        Backend.await(() -> list(R.id.sc_cal_list).getChildCount() > 0);
    }

    @Test
    public void playerCardIsBlurredWhileUnpaidThenShowsEachSeason() throws Exception {
        current().getView().findViewById(R.id.schede_calciatori_btn).performClick();
        Backend.await(() -> list(R.id.sc_cal_list).getChildCount() > 0);
        String row = Backend.texts(list(R.id.sc_cal_list).getChildAt(0));
        // The player's name is the row's text up to its first newline; the await below requires
        // the pager to show that name, tying the opened card to the tapped row. A row without a
        // newline makes indexOf return -1 and substring throw.
        String name = row.substring(0, row.indexOf('\n'));

        list(R.id.sc_cal_list).getChildAt(0).performClick();
        Backend.await(() -> current() instanceof ScCalciatorePagerFragment
                && Backend.texts(current().getView()).contains(name));
        // The pager's first child fragment is the card whose view holds the blur overlay and the
        // header checked below.
        Fragment card = current().getChildFragmentManager().getFragments().get(0);
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.blurView).getVisibility());
        String header = Backend.texts(card.getView());
        int age = GuidaData.getInstance().Players.get(0).getEta();
        // Requiring age > 0 makes an unset age fail instead of matching a header that reads zero.
        assertTrue(header, age > 0 && header.contains("Età: " + age));
        DialogFragment paywall = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("premium");
        // The null check comes first, so a missing paywall fails the assertion instead of throwing
        // on getDialog().
        assertTrue(paywall != null && paywall.getDialog().isShowing());

        // bought (set from test code): the stats tab shows each season's figures, the votes tab the season's votes
        paywall.dismiss();
        // Grants the purchase by writing the session's in-app set, built from {"guida":1} with "1"
        // as the second argument; the next card opened reads this session state.
        UserData.getInstance(home).UserSessionInfo.user_inapps = Utils.JSON.JSONObjectToEncryptedStringSet(new JSONObject().put("guida", 1), "1");
        // Back returns to the player list, so the same first row can be tapped again and its card
        // built with the purchase in place.
        home.onBackPressed();
        Backend.idle();
        list(R.id.sc_cal_list).getChildAt(0).performClick();
        Backend.await(() -> current() instanceof ScCalciatorePagerFragment);
        View paid = current().getChildFragmentManager().getFragments().get(0).getView();
        ((ViewPager) paid.findViewById(R.id.gaf_scal_pager)).setCurrentItem(1);
        TextView presenze = paid.findViewById(R.id.gaf_scal_stats_homeaway_1);
        // Giorgio Pellegrini's appearances in the seasons 18, then 16
        Backend.await(() -> "20".contentEquals(presenze.getText()));
        // Switching to another season's column updates the same appearances view, here from 20 to
        // 18.
        paid.findViewById(R.id.gaf_scal_stats_anno3).performClick();
        Backend.await(() -> "18".contentEquals(presenze.getText()));
        ((ViewPager) paid.findViewById(R.id.gaf_scal_pager)).setCurrentItem(2);
        // Page 2 is the votes tab; its list's first row starts with "1." and the two clubs of that
        // match.
        Backend.await(() -> Backend.texts(paid.findViewById(R.id.gaf_scal_voti_list)).contains("1.\nATA - BOL"));
    }

    @Test
    public void clubCardShowsTheClub() throws Exception {
        current().getView().findViewById(R.id.schede_club_btn).performClick();
        Backend.await(() -> list(R.id.sc_club_list).getChildCount() > 0);
        // Only the first club row is checked, against the club name the fixtures give it.
        assertTrue(Backend.texts(list(R.id.sc_club_list).getChildAt(0)).contains("Atalanta"));

        list(R.id.sc_club_list).getChildAt(0).performClick();
        Backend.await(() -> current() instanceof ScClubPagerFragment
                && Backend.texts(current().getView()).contains("Allenatore Atalanta"));
        Fragment club = current().getChildFragmentManager().getFragments().get(0);
        // The pager's first child fragment is the club's card; its name view must hold exactly the
        // club name.
        assertEquals("Atalanta", ((TextView) club.getView().findViewById(R.id.tm_item_name)).getText().toString());
    }
}
