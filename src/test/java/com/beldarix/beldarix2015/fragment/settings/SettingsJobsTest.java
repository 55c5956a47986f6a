/*
 * Checks the settings of a league kept on the device. It writes a league and one team straight
 * into the device database and selects that team in the dashboard spinner. It then edits the
 * league name and credits, adds and removes a team, and deletes the league. Each change is
 * verified against the database rather than the screen, and the league page is reopened to check
 * that the saved name loads back. tearDown ends the activity only if one was created.
 */
package com.beldarix.beldarix2015.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.LocalData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings of an on-device league: the league page, the teams page, deleting the league. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private ActivityController<BeldaRixHome> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Backend.stop();
    }

    @Test
    public void localLeagueSettingsEditTheLeagueAndItsTeams() throws Exception {
        // Clearing the selected team and the team list makes the wait after login meaningful: it
        // ends only once login has chosen a team again.
        NavigationData.getInstance().mSquadra = null;
        LegheData.getInstance().Teams.clear();
        controller = Backend.homeAs("mario@example.org", "forza123");
        BeldaRixHome home = controller.get();
        Backend.await(() -> NavigationData.getInstance().mSquadra != null);
        // a league on the device (what the wizard makes), made in its database
        DBManager db = DBManager.getInstance(home);
        LcLega lega = new LcLega();
        lega.nome = "Lega in Ufficio";
        lega.credits = 500;
        // saveLcLega returns the new league's id, which the team and every later database lookup
        // use.
        lega.ID_Lega = db.saveLcLega(lega);
        Squadra mine = new Squadra();
        mine.name = "Ufficio United";
        mine.Lega = lega;
        db.saveLcSquadra(mine, lega, true);
        // The local teams are reloaded so the spinner can offer the new one. The loop selects it
        // by name, and the wait confirms the shared navigation state took that selection.
        LocalData.doGetLcSquadre(home);
        Spinner spinner = home.findViewById(R.id.teamSpinner);
        Backend.idle();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (((Squadra) spinner.getAdapter().getItem(i)).name.equals("Ufficio United")) spinner.setSelection(i);
        Backend.await(() -> NavigationData.getInstance().mSquadra.name.equals("Ufficio United"));

        home.onNavigationItemSelected(Fragments.Tag.GESTIONE_LEGA);
        // The menu action shows the settings fragment at once. Its first child fragment holds the
        // league form and its second the teams page.
        Fragment settings = Backend.shown(home);
        assertTrue(settings instanceof SettingsMainFragment);
        Backend.idle();
        View page = settings.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("Lega in Ufficio", ((EditText) page.findViewById(R.id.get_league_name)).getText().toString());
        ((EditText) page.findViewById(R.id.get_league_name)).setText("Lega dell'Ufficio");
        ((EditText) page.findViewById(R.id.get_league_credits)).setText("600");
        // The save is checked at once in the database through the league attached to the league's
        // first team, and credits are read after a cast to LcLega.
        page.findViewById(R.id.ft_league_save).performClick();
        assertEquals("Lega dell'Ufficio", db.getLcSquadre(lega.ID_Lega).get(0).Lega.nome);
        assertEquals(600, ((LcLega) db.getLcSquadre(lega.ID_Lega).get(0).Lega).credits);
        // back on the dashboard and in again: the settings show the saved league
        home.onBackPressed();
        // The back navigation is let finish before the settings are reopened.
        Backend.settle();
        home.onNavigationItemSelected(Fragments.Tag.GESTIONE_LEGA);
        settings = Backend.shown(home);
        page = settings.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("Lega dell'Ufficio", ((EditText) page.findViewById(R.id.get_league_name)).getText().toString());

        // teams page: add one, then remove it
        View teams = settings.getChildFragmentManager().getFragments().get(1).getView();
        // Adding a team through the dialog's positive button must bring the league to two teams.
        teams.findViewById(R.id.add_team).performClick();
        Backend.idle();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.get_team_name)).setText("Stagisti");
        add.findViewById(R.id.button_positive).performClick();
        assertEquals(2, db.getLcSquadre(lega.ID_Lega).size());
        RecyclerView list = teams.findViewById(R.id.teams_list);
        // The list is measured and laid out by hand at 1080 by 1920 so it creates view holders.
        // The added team is at position 0 or 1, depending on where it sits in the cached list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int stagisti = LocalData.getInstance().SquadreLega.get(0).name.equals("Stagisti") ? 0 : 1;
        Toolbar card = list.findViewHolderForAdapterPosition(stagisti).itemView.findViewById(R.id.card_toolbar);
        // Removal goes through the card's toolbar menu and then a confirmation dialog, leaving one
        // team.
        card.getMenu().performIdentifierAction(R.id.action_remove, 0);
        Backend.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals(1, db.getLcSquadre(lega.ID_Lega).size());

        // the whole league
        shadowOf(home).clickMenuItem(R.id.delete_lega);
        // Deleting the league also needs confirmation. Afterwards none of the user's teams has the
        // league's team name, and the home fragment is in front.
        Backend.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        for (Squadra s : LocalData.getInstance().MieSquadre) assertFalse(s.name.equals("Ufficio United"));
        assertTrue(Backend.shown(home) instanceof com.beldarix.beldarix2015.fragment.home.HomeFragment);
    }
}
