/*
 * Checks the local auction rules in DBManager. A purchase is refused when its price would leave
 * less than the minimum price for each slot still to fill, and also when the player's role is
 * already full. A sale frees the slot and adds the sale price back to the budget. Each test starts
 * from the league and team that setUp saves. Before every call, loadTeam reloads the team so that
 * spent credits and role counts come from the database and not from an earlier object.
 */
package com.beldarix.beldarix2015.data;

import static org.junit.Assert.assertEquals;

import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Local auction rules: a league of 100 credits, minimum price 1, one player per role.
@RunWith(RobolectricTestRunner.class)
public class DBManagerMercatoTest {

    private DBManager db;
    private long legaId;

    @Before
    public void setUp() {
        db = new DBManager(RuntimeEnvironment.getApplication());
        LcLega lega = new LcLega();
        lega.nome = "Amici";
        lega.credits = 100;
        lega.min_credits = 1;
        lega.portieri = lega.difensori = lega.centrocampisti = lega.attaccanti = 1;
        legaId = db.saveLcLega(lega);
        // The league takes the id returned by saveLcLega before the team is saved with it, so the
        // team is tied to the stored league row.
        lega.ID_Lega = legaId;
        Squadra squadra = new Squadra();
        squadra.name = "Rossi";
        squadra.Lega = lega;
        db.saveLcSquadra(squadra, lega, true);
    }

    // The team as the market screen loads it (MercatoData.loadGestioneMovimentiLocal).
    private Squadra loadTeam() throws Exception {
        Squadra s = db.getLcSquadre(legaId).get(0);
        s.Lega = db.getAstaLegaByID(legaId);
        // The 100 repeats the league's credits set in setUp. For example, after a purchase at 50,
        // getCreditiSpesiInTeam gives 50 and crediti is 50.
        s.crediti = 100 - db.getCreditiSpesiInTeam(s.getID());
        return s;
    }

    private static Calciatore player(int id, int ruolo) {
        Calciatore c = new Calciatore(id);
        c.id_ruolo = ruolo;
        return c;
    }

    @Test
    public void buyKeepsAMinimumPriceForEveryFreeSlotAndOneRoleSlot() throws Exception {
        // 100 credits with 3 more slots to fill at 1 each: 97 at most
        assertEquals(DBManager.DBCode.ECreditiInsuff, db.acquistaCalciatore(player(101, 1), loadTeam(), 98));
        assertEquals(DBManager.DBCode.ESuccessfull, db.acquistaCalciatore(player(101, 1), loadTeam(), 50));
        // Ten credits would be affordable here, but the single goalkeeper slot is already taken by
        // player 101, so the role check refuses the purchase.
        assertEquals(DBManager.DBCode.ERuoloNonDisponibile, db.acquistaCalciatore(player(102, 1), loadTeam(), 10));
        // 50 left, 2 more slots after this one: 48 at most
        assertEquals(DBManager.DBCode.ECreditiInsuff, db.acquistaCalciatore(player(103, 4), loadTeam(), 49));
        assertEquals(DBManager.DBCode.ESuccessfull, db.acquistaCalciatore(player(103, 4), loadTeam(), 48));
    }

    @Test
    public void sellFreesTheSlotAndCreditsTheGain() throws Exception {
        Calciatore gk = player(101, 1);
        db.acquistaCalciatore(gk, loadTeam(), 50);
        Squadra team = loadTeam();
        assertEquals(DBManager.DBCode.ESuccessfull, db.cediCalciatore(gk, team.Lega, team, 60));
        // Selling the same player a second time is refused with EUnknownError, since the first
        // sale already took him off the team.
        assertEquals(DBManager.DBCode.EUnknownError, db.cediCalciatore(gk, team.Lega, team, 60));

        team = loadTeam();
        assertEquals(0, team.portieri);
        // Trace: 100 credits, minus 50 spent on the purchase, plus 60 from the sale, gives 110.
        // The gain over the purchase price counts as well.
        assertEquals(110, team.getCreditiResidui());
        assertEquals(1, team.getRuoliRim(1));
    }
}
