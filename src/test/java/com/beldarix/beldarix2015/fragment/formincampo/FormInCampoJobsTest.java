/*
 * Opens the lineups-on-the-pitch screens as the seed user against the stub backend: the matchday
 * list, a matchday's pager with both lineups, the web results page reached from the pager's menu,
 * a matchday whose matches lack their result, and the results-computing list with its recompute
 * button. Each test navigates by a menu tag or a Fragments call, idles the main looper, then waits
 * until the shown fragment and its text match. When a test needs a different answer, it edits the
 * server data in place before navigating.
 */
package com.beldarix.beldarix2015.fragment.formincampo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.adapter.CustomItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;

/** Lineups on the pitch of a matchday, computing the results (native screen and web page). */
@RunWith(RobolectricTestRunner.class)
public class FormInCampoJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
    }

    @After
    public void tearDown() {
        controller.close();
        Backend.stop();
    }

    private Fragment current() {
        return Backend.shown(home);
    }

    @Test
    public void lineupsOnThePitchThenTheWebResultsPage() throws Exception {
        home.onNavigationItemSelected(Fragments.Tag.FORM_IN_CAMPO);
        // Idling runs the queued fragment transaction, so the matchday list view exists before it
        // is looked up.
        Backend.idle();
        ListView days = home.findViewById(R.id.fgiornate_list);
        // The adapter is set once the matchdays arrive, so the wait requires it to be present and
        // not empty.
        Backend.await(() -> current() instanceof FGiornateFragment && days.getAdapter() != null && days.getAdapter().getCount() > 0);
        assertTrue(Backend.texts(days).contains("Giornata 2\nCampionato"));
        int first = 0;
        while (((CustomItem) days.getAdapter().getItem(first)).getType() != 0) first++;
        days.performItemClick(null, first, 0);
        Backend.await(() -> current() instanceof FFormInCampoPagerFragment && Backend.texts(current().getView()).contains("Real Mario"));

        // The menu item is clicked through the activity, which passes it to the pager fragment
        // showing the matchday.
        shadowOf(home).clickMenuItem(R.id.action_calcola_ris);
        Backend.await(() -> current() instanceof FFormInCampoWebFragment
                && shadowOf((WebView) current().getView().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) current().getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // The page must be the league's results path shown here, and its URL must carry an ott
        // token.
        assertTrue(url, url.startsWith("https://www.league-site.example/fantacalcio/gestione-lega/risultati/1/30") && url.contains("ott="));
    }

    /** A match that comes without its result (no fpartita) still opens, with its lineups. */
    @Test
    public void aMatchWithoutItsResultStillOpens() throws Exception {
        JSONObject fic = Backend.serverDb().getJSONArray("leghe").getJSONObject(0).getJSONObject("fic");
        for (Iterator<String> day = fic.keys(); day.hasNext(); ) {
            JSONObject matches = fic.getJSONObject(day.next()).getJSONObject("fic");
            // fpartita is removed from every match of every matchday in the first league's data,
            // so no match carries its result.
            for (Iterator<String> match = matches.keys(); match.hasNext(); ) matches.getJSONObject(match.next()).remove("fpartita");
        }
        home.onNavigationItemSelected(Fragments.Tag.FORM_IN_CAMPO);
        Backend.idle();
        ListView days = home.findViewById(R.id.fgiornate_list);
        Backend.await(() -> current() instanceof FGiornateFragment && days.getAdapter() != null && days.getAdapter().getCount() > 0);
        int first = 0;
        while (((CustomItem) days.getAdapter().getItem(first)).getType() != 0) first++;
        days.performItemClick(null, first, 0);
        // The pager still opens and shows the lineups, with Giorgio Pellegrini among the players.
        Backend.await(() -> current() instanceof FFormInCampoPagerFragment && Backend.texts(current().getView()).contains("Giorgio Pellegrini"));
    }

    @Test
    public void computeTheResultsOfAMatchday() throws Exception {
        // The results-computing screen is opened directly for the team NavigationData holds as
        // current.
        Fragments.showCalcoloRisFragment(home, NavigationData.getInstance().mSquadra, null, false);
        Backend.idle();
        ListView days = home.findViewById(R.id.fgiornate_list);
        Backend.await(() -> current() instanceof CalcoloRisultatiFragment && Backend.texts(days).contains("2° Giornata"));
        String rows = Backend.texts(days);
        // The matchday is already computed, so its row reads "Giornata calcolata" and offers
        // "Ricalcola".
        assertTrue(rows, rows.contains("2° Giornata") && rows.contains("Giornata calcolata") && rows.contains("Ricalcola"));
        // The button on the first row is clicked. The server's answer is then shown in a dialog,
        // which the wait finds among all shown dialogs.
        days.getChildAt(0).findViewById(R.id.calcoloris_btn).performClick();
        // the server's answer, then the list reloads (behind a progress overlay)
        Backend.await(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> Backend.texts(d.getWindow().getDecorView()).contains("Risultati aggiornati")));
    }
}
