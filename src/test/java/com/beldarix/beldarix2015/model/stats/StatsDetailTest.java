/*
 * Builds one StatsDetail from a JSON record with per-newspaper entries, stores it in Stats under
 * the pair (2, 18), and checks the lookup, the derived goal total and calcolaMedie's averages over
 * a bitmask of newspapers.
 */
package com.beldarix.beldarix2015.model.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class StatsDetailTest {

    // InvFormData keeps get_invio_formazione2's statistiche this way and InvFormArrayAdapter shows
    // the averages of the newspapers chosen in the filter, "-" where none has a value.
    @Test
    public void lineupStatsAverageTheChosenNewspapers() throws Exception {
        JSONObject homeAway = new JSONObject("{\"Presenze\":20,\"Amm\":3,\"Esp\":1,\"GolFa\":5,\"RigFa\":2,"
                + "\"GolSu\":0,\"RigPa\":0,\"PI\":0,\"giornali\":{\"1\":{\"Ass\":4,\"MV\":6.5,\"fm\":7.5},"
                + "\"3\":{\"Ass\":2,\"MV\":6.0,\"fm\":7.0}}}");
        Stats stats = new Stats();
        stats.addStatsDetail(StatsDetail.fromJSON(homeAway, 2, 18));

        assertNull(stats.getStatsDetail(2, 17));
        StatsDetail d = stats.getStatsDetail(2, 18);
        assertEquals("20", Stats.StatToStringND(d.getPresenze()));
        // GolTot is GolFa 5 plus RigFa 2, which gives 7.
        assertEquals("7", Stats.StatToStringND(d.getGolTot()));

        // Bits 1 and 4 pick the two newspapers present under giornali, keys "1" and "3". MV is
        // (6.5 + 6.0) / 2 = 6.25, Ass is (4 + 2) / 2 = 3 and fm is (7.5 + 7.0) / 2 = 7.25.
        double[] gazzettaBeldarix = StatsDetail.calcolaMedie(1 | 4, d.getMVGazzetta(), d.getMVCorriere(), d.getMVBeldarix(),
                d.getAssistGazzetta(), d.getAssistCorriere(), d.getAssistBeldarix(),
                d.getFantaMediaGazzetta(), d.getFantaMediaCorriere(), d.getFantaMediaBeldarix());
        assertEquals(6.25, gazzettaBeldarix[0], 1e-9);
        assertEquals(3.0, gazzettaBeldarix[1], 1e-9);
        assertEquals(7.25, gazzettaBeldarix[2], 1e-9);

        double[] corriere = StatsDetail.calcolaMedie(2, d.getMVGazzetta(), d.getMVCorriere(), d.getMVBeldarix(),
                d.getAssistGazzetta(), d.getAssistCorriere(), d.getAssistBeldarix(),
                d.getFantaMediaGazzetta(), d.getFantaMediaCorriere(), d.getFantaMediaBeldarix());
        // Bit 2 alone selects a newspaper with no entry, so the average is -1, which
        // StatToStringND shows as Stats.ND.
        assertEquals(-1, corriere[0], 0);
        assertEquals(Stats.ND, Stats.StatToStringND(d.getMVCorriere()));
    }
}
