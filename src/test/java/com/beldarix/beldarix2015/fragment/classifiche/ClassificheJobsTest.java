/*
 * Walks the standings screens as the seed user: the competitions list, the season table of a
 * head-to-head competition, the day-by-day table whose rows open a matchday's lineups, and a
 * points table whose rows open another team's roster. Each step clicks a view in the shown
 * fragment, then waits with Backend.await until Backend.shown returns the next fragment type and
 * its text contains an expected team. Texts come from Backend.texts, with fields joined by
 * newlines as the expected strings show.
 */
package com.beldarix.beldarix2015.fragment.classifiche;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.fragment.Fragments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Competitions, a standings table, another team's roster from it. */
@RunWith(RobolectricTestRunner.class)
public class ClassificheJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @After
    public void tearDown() {
        // Each test starts the backend and the home screen itself, so controller is still null if
        // a test fails before homeAs.
        if (controller != null) controller.close();
        Backend.stop();
    }

    /**
     * The fragment now shown in the home activity, as Backend.shown finds it.
     */
    private Fragment current() {
        return Backend.shown(home);
    }

    @Test
    public void competitionsAndMatchStandingsOpenAMatchday() throws Exception {
        Backend.start();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        home.onNavigationItemSelected(Fragments.Tag.CLASSIFICHE);
        // The wait also requires more than one row, since the steps below click rows 0 and 1.
        Backend.await(() -> current() instanceof FCompetizioniFragment && ((ListView) home.findViewById(R.id.fcompetizioni_list)).getChildCount() > 1);
        String comps = Backend.texts(current().getView());
        assertTrue(comps, comps.contains("Campionato") && comps.contains("Giornata x Giornata"));

        ((ListView) home.findViewById(R.id.fcompetizioni_list)).getChildAt(0).findViewById(R.id.league_fcompetizione_classifica).performClick();
        Backend.await(() -> current() instanceof FClassificaFragment && Backend.texts(current().getView()).contains("Atletico Luca"));
        // the season table of the head-to-head "Campionato": match points, fantasy points for and against
        String season = Backend.texts(current().getView());
        // Trace of the expected row: rank 1, team Real Mario, owner mario, 6 match points, 142.5
        // fantasy points for and 137.5 against.
        assertTrue(season, season.contains("1\nReal Mario\nmario\n6\n142.5 - 137.5"));

        // Back returns to the competitions list. The list is waited on again before its second row
        // is used.
        home.onBackPressed();
        Backend.await(() -> current() instanceof FCompetizioniFragment && ((ListView) home.findViewById(R.id.fcompetizioni_list)).getChildCount() > 1);
        ((ListView) home.findViewById(R.id.fcompetizioni_list)).getChildAt(1).findViewById(R.id.league_fcompetizione_classifica_giornate).performClick();
        Backend.await(() -> current() instanceof FClassificaFragment && Backend.texts(current().getView()).contains("Giulia United"));
        String table = Backend.texts(current().getView());
        // In the day-by-day table, Real Mario leads with 70.0 and Giulia United comes second.
        assertTrue(table, table.contains("1\nReal Mario\nmario\n70.0") && table.contains("2\nGiulia United"));

        // the day-by-day table: a row opens that matchday's lineups on the pitch
        RecyclerView rows = home.findViewById(R.id.fclassifica_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // click relies on the table showing at least two rows.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Backend.await(() -> current() instanceof com.beldarix.beldarix2015.fragment.formincampo.FFormInCampoPagerFragment);
    }

    @Test
    public void pointsStandingsOpenAnotherTeamsRoster() throws Exception {
        Backend.start();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        // The current team is switched to Mario Stars, whose first competition has a points table
        // rather than a head-to-head one.
        Backend.selectTeam(home, "Mario Stars");
        home.onNavigationItemSelected(Fragments.Tag.CLASSIFICHE);
        Backend.await(() -> current() instanceof FCompetizioniFragment && ((ListView) home.findViewById(R.id.fcompetizioni_list)).getChildCount() > 1);
        ((ListView) home.findViewById(R.id.fcompetizioni_list)).getChildAt(0).findViewById(R.id.league_fcompetizione_classifica).performClick();
        Backend.await(() -> current() instanceof FClassificaFragment && Backend.texts(current().getView()).contains("Bianchi Boys"));
        // Rank 1 is Mario Stars, owned by mario, with 140.0 points.
        assertTrue(Backend.texts(current().getView()).contains("1\nMario Stars\nmario\n140.0"));
        RecyclerView rows = home.findViewById(R.id.fclassifica_list);
        // Only the laid-out children are searched. The row holding Bianchi Boys is clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (Backend.texts(rows.getChildAt(i)).contains("Bianchi Boys")) rows.getChildAt(i).performClick();
        // The roster opened is the other team's, listing Davide Serra with his club.
        Backend.await(() -> current() instanceof FRosaFragment && Backend.texts(current().getView()).contains("Davide Serra\nAtalanta"));
    }
}
