/*
 * Robolectric tests that write player cards into the local database through
 * `DBManager.updateScCalciatori`, as the guide download does, and read them back. The first test
 * selects newspapers with a `SchedeFilter` and checks the card fields and the merged stats. The
 * second checks the top-player query's value bounds.
 */
package com.beldarix.beldarix2015.model.guida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.model.stats.StatsDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SchedaCalciatoreDBTest {

    // The player card reads back what the guide download stored (UpdateManager -> DBManager),
    // with the stats of the newspapers the filter selects.
    @Test
    public void playerCardReadsWhatTheGuideDownloadStored() throws Exception {
        // A fresh database on the Robolectric application context; the JSON below is keyed by
        // player id, and the progress callback does nothing.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.updateScCalciatori(new JSONObject("{\"7\":{\"nome_calciatore\":\"Rossi\",\"id_ruolo\":4,"
                + "\"segni_particolari\":[145,148],\"VF\":90,\"id_scheda_club\":1,\"nome_club\":\"Inter\","
                + "\"flash\":{\"html\":\"Flash\"},\"pos_main\":{\"x\":50,\"y\":30},"
                + "\"aggiornamenti\":[{\"label\":\"Mercato\",\"html\":\"<b>ok</b>\"}],"
                + "\"stats\":{\"18\":{\"Casa\":{\"Presenze\":10,\"Amm\":2,\"Esp\":0,\"GolFa\":4,\"RigFa\":1,"
                + "\"GolSu\":0,\"RigPa\":0,\"PI\":0,\"giornali\":{\"1\":{\"Ass\":3,\"MV\":6.5,\"fm\":8.0},"
                + "\"3\":{\"Ass\":2,\"MV\":7.0,\"fm\":8.5}}}}}}}"), progress -> { }, 0, true);

        SchedeFilter filter = new SchedeFilter(0);
        filter.setStatsYear(18);
        filter.setStatsType(0);
        // The newspaper mask starts at 1, and adding 4 makes it 5, which selects two newspaper
        // columns.
        filter.setGiornale(4, false);           // Gazzetta and Beldarix
        Vector<SchedaCalciatore> players = new Vector<>();
        // Fills `players` with the cards for the given ids, in the given order, with the stats the
        // filter selects.
        db.fillPlayersByOrderedIdWithStats(new Integer[]{7}, filter, players);

        SchedaCalciatore s = players.get(0);
        assertEquals("Rossi", s.getCalciatore());
        assertEquals(4, s.getIdRuoloCustom());
        // The flags for the special marks come from the `segni_particolari` list: with the two
        // values stored, two flags are set and the third is not.
        assertTrue(s.spTopPlayer());
        assertTrue(s.spRivelazione());
        assertFalse(s.spAzzardo());
        assertEquals("Flash", s.getFlashNews().getString("html"));
        assertEquals(50, (int) s.getPosMain().first);
        assertEquals("Mercato", s.getAggiornamenti().get(0).label);

        // Stats for type 0 and year 18, the type and year the filter selected; the stored data
        // sits under `Casa`.
        StatsDetail home = s.stats.getStatsDetail(0, 18);
        assertEquals(10, home.getPresenze());
        // Total goals count the penalty goal too: `GolFa` 4 plus `RigFa` 1 gives 5.
        assertEquals(5, home.getGolTot());
        assertEquals(6.5, home.getMVGazzetta(), 0);
        // The stored stats have newspaper keys 1 and 3 only, so this column has no data and reads
        // as `StatsDetail.ND`.
        assertEquals(StatsDetail.ND, home.getMVCorriere(), 0);
        assertEquals(7.0, home.getMVBeldarix(), 0);
    }

    // The top-players carousels (market hub, guide): every visible player with VF above 85 and below 100.
    @Test
    public void topPlayersAreAllThoseAbove85AndBelow100() throws Exception {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.updateScCalciatori(new JSONObject("{\"1\":{\"nome_calciatore\":\"Rossi\",\"id_ruolo\":4,\"VF\":90},"
                + "\"2\":{\"nome_calciatore\":\"Bianchi\",\"id_ruolo\":1,\"VF\":99},"
                + "\"3\":{\"nome_calciatore\":\"Verdi\",\"id_ruolo\":2,\"VF\":85}}"), progress -> { }, 0, true);

        // The bounds are strict: VF 90 and 99 count, while 85 is excluded, giving 2.
        assertEquals(2, db.getTopCalciatori(0, true).size());
    }
}
