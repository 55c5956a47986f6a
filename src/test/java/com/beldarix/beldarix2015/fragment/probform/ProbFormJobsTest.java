/*
 * Opens probable lineups from the dashboard's navigation view, then checks the match list and the
 * round subtitle. It then opens one match's lineup page and uses its bottom bar's next action. The
 * cached lineup list is cleared after the backend starts, so the screen has to load the matches
 * again. tearDown ends the activity and stops the backend.
 */
package com.beldarix.beldarix2015.fragment.probform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.ProbFormData;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Probable lineups: the dashboard's menu, the matches, one match's lineups. */
@RunWith(RobolectricTestRunner.class)
public class ProbFormJobsTest {

    private ActivityController<BeldaRixHome> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop();
    }

    @Test
    public void matchesThenOneMatchsProbableLineups() throws Exception {
        Backend.start();
        ProbFormData.getInstance().ProbFormList.clear();
        controller = Backend.homeAs("mario@example.org", "forza123");
        BeldaRixHome home = controller.get();
        NavigationView menu = home.findViewById(R.id.prob_voti_navigation_view);
        menu.getMenu().performIdentifierAction(R.id.nav_probabili_formazioni, 0);

        // Waits for the main fragment with at least one row, since row 0 is read next.
        Backend.await(() -> current(home) instanceof ProbFormMainFragment
                && ((RecyclerView) current(home).getView().findViewById(R.id.probform_list)).getChildCount() > 0);
        RecyclerView list = current(home).getView().findViewById(R.id.probform_list);
        String first = Backend.texts(list.getChildAt(0));
        assertTrue(first, first.contains("Atalanta") && first.contains("Torino"));
        // The subtitle must begin with the round label string.
        assertTrue(home.getSupportActionBar().getSubtitle().toString().startsWith(home.getString(R.string.giornata)));

        list.getChildAt(0).performClick();
        Backend.await(() -> current(home) instanceof ProbFormPagerFragment
                && Backend.texts(current(home).getView()).contains("Davide Serra"));
        String match = Backend.texts(current(home).getView());
        // the starters in pairs, home beside away
        assertTrue(match, match.startsWith("Titolari\nDavide Serra\n"));
        // (?s) lets .* span newlines, so this needs the home starter, exactly one line, then the
        // away starter anywhere in the page text.
        assertTrue(match, match.matches("(?s).*Davide Serra\n[^\n]*\nPaolo Santoro\n.*"));

        // the bottom bar shows, and its "next" turns to the following match
        Toolbar bar = current(home).getView().findViewById(R.id.bottom_toolbar);
        // isShown is true only when the bar and all its ancestors are visible.
        assertTrue(bar.isShown());
        // The next action is fired straight on the bar's menu, and after idling the pager must sit
        // at index 1, the second match.
        bar.getMenu().performIdentifierAction(R.id.action_next, 0);
        Backend.idle();
        assertEquals(1, ((ViewPager2) current(home).getView().findViewById(R.id.view_pager)).getCurrentItem());
    }

    private static Fragment current(BeldaRixHome home) {
        return Backend.shown(home);
    }
}
