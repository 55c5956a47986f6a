/*
 * Drives the live-scores and official-votes screens of the home activity under Robolectric,
 * against a backend started before each test and stopped after it. setUp clears the cached live
 * match list, logs in and keeps the home activity. tearDown takes the activity through pause, stop
 * and destroy before stopping the backend. The first test goes from the match list to one match's
 * pager and then to a player's dialog card. The second opens official votes from the navigation
 * menu and checks the address the web view loaded.
 */
package com.beldarix.beldarix2015.fragment.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.LiveData;
import com.beldarix.beldarix2015.fragment.voti.VotiFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Live scores and official votes, from the seed user's dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Emptying the cached match list keeps an earlier test's matches from satisfying the list
        // waits below, so the rows come from a fresh load.
        LiveData.getInstance().Calendar.Partite.clear();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop();
    }

    /**
     * Looked up on every call, so a wait condition sees whichever fragment is shown at that moment
     * rather than a stale one.
     */
    private Fragment current() {
        return Backend.shown(home);
    }

    @Test
    public void liveMatchesThenOneMatchsLineupsThenAPlayerCard() throws Exception {
        Backend.downloadGuide(home);
        home.findViewById(R.id.voti_live_all).performClick();
        // The wait needs both the fragment type and more than one row, because rows 0 and 1 are
        // read by index right after it.
        Backend.await(() -> current() instanceof LiveMainFragment
                && ((RecyclerView) current().getView().findViewById(R.id.live_list)).getChildCount() > 1);
        RecyclerView list = current().getView().findViewById(R.id.live_list);
        String first = Backend.texts(list.getChildAt(0));
        // The row text is passed as the message, so a failure shows what the row actually held.
        assertTrue(first, first.contains("Atalanta") && first.contains("Torino"));
        assertTrue(Backend.texts(list.getChildAt(1)).contains("Bologna"));

        list.getChildAt(0).performClick();
        Backend.await(() -> current() instanceof LivePagerFragment
                && Backend.texts(current().getView()).contains("Davide Serra"));
        String match = Backend.texts(current().getView());
        // home and away starters side by side
        assertTrue(match, match.contains("Atalanta\nTorino") && match.contains("Davide Serra\nPaolo Santoro"));

        // The pager's first child fragment is taken as the opened match's page, and the card is
        // later looked up in this page's own child manager, not the activity's.
        LiveMatchFragment page = (LiveMatchFragment) current().getChildFragmentManager().getFragments().get(0);
        // find gives the TextView whose whole text is the player's name, and the loop then climbs
        // its parents until it reaches the home-player row layout, whose click opens the card.
        View player = find(page.getView(), "Davide Serra");
        while (player.getId() != R.id.calciatore_H_layout) player = (View) player.getParent();
        player.performClick();
        // The card is a dialog fragment added under the tag "dialog", and its text is read from
        // the dialog window's decor view once it shows the surname.
        Backend.await(() -> page.getChildFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment card = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("dialog");
        Backend.await(() -> Backend.texts(card.getDialog().getWindow().getDecorView()).contains("Serra"));
    }

    @Test
    public void officialVotesOpenTheVotesPageWithAOneTimeToken() throws Exception {
        ((NavigationView) home.findViewById(R.id.prob_voti_navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_voti_ufficiali, 0);
        // The menu action switches fragments at once, so the type is checked without waiting,
        // while the web view's load comes later and is waited for.
        assertTrue(current() instanceof VotiFragment);
        Backend.await(() -> shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl();
        // The pattern needs showContentOnly=1, then an ott of word characters, then os=android,
        // then a token of any value, in that order.
        assertTrue(url, url.matches("https://www.league-site.example/fantacalcio/voti-ufficiali\\?showContentOnly=1&ott=\\w+&os=android&token=.*"));
        assertTrue(home.getSupportActionBar().getTitle().toString().contains(home.getString(R.string.voti_ufficiali)));
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the string,
     * returning the first match or null when none does; a partial match does not count.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
