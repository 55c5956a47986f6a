/*
 * Checks that raising a local league's credits with LocalData.saveLega shifts a team's budget by
 * the change exactly once. A league of 500 holds a team with 30 extra credits, the league is
 * raised to 600, and the team's budget read back from the database must be 630. First, LocalData's
 * current league and team list are filled from the database, as the app has them when league
 * settings are edited.
 */
package com.beldarix.beldarix2015.data;

import com.beldarix.beldarix2015.Backend;
import static org.junit.Assert.assertEquals;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataCreditsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void raisingTheLeagueCreditsMovesEachTeamsBudgetByTheChangeOnce() throws Exception {
        BeldaRixHome home = Robolectric.buildActivity(BeldaRixHome.class).setup().get();
        DBManager db = DBManager.getInstance(home);
        LcLega lega = new LcLega();
        lega.nome = "Lega del bar";
        lega.credits = 500;
        lega.ID_Lega = db.saveLcLega(lega);
        Squadra squadra = new Squadra();
        squadra.name = "Bar Sport";
        squadra.Lega = lega;
        squadra.additionalCredits = 30;
        db.saveLcSquadra(squadra, lega, true);
        // The league comes from the reloaded team rather than from the local object, so saveLega
        // works on the stored row with its id.
        LocalData.getInstance().Lega = (LcLega) db.getLcSquadre(lega.ID_Lega).get(0).Lega;
        LocalData.getInstance().SquadreLega.clear();
        LocalData.getInstance().SquadreLega.addAll(db.getLcSquadre(lega.ID_Lega));

        LcLega changed = new LcLega();
        changed.nome = lega.nome;
        changed.credits = 600;
        // Only the name and the new credits are set on the changed league. saveLega receives the
        // rest through LocalData's current league.
        LocalData.saveLega(home, changed);

        // the budget: league credits + extra - spent (SettingsTeamsFragment's edit dialog, MercatoData)
        Squadra saved = db.getLcSquadre(lega.ID_Lega).get(0);
        // Trace: 600 + 30 - 0 spent = 630. If the raise of 100 were also added to the team's extra
        // credits, the sum would be 730.
        assertEquals(630, ((LcLega) saved.Lega).credits + saved.additionalCredits - db.getCreditiSpesiInTeam(saved.getID()));
    }
}
