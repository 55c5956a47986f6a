/*
 * Parses one matchday entry of a season's votes and checks how the newspaper map and the bonus
 * list come out: `giornali` is keyed by newspaper number, so absent key 2 reads as null and a
 * stored -1 stays -1. Each bonus is repeated `n` times and counts once when `n` is missing, so ids
 * 1 (n 2) and 9 give 1, 1, 9.
 */
package com.beldarix.beldarix2015.model.guida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

public class VotiAnnoTest {

    // ScCalciatoreFragment's votes tab: newspaper columns by key 1..3, -1 for "senza voto", one
    // bonus icon per occurrence.
    @Test
    public void seasonVotesKeepNewspaperColumnsAndOneIconPerBonus() throws Exception {
        Vector<SchedaCalciatore.VotiAnno> voti = SchedaCalciatore.VotiAnno.fromJSONtoArray(new JSONArray(
                "[{\"nGiornata\":3,\"homeOrAway\":\"away\",\"nomeClubAbbr\":\"INT\",\"nomeClubAbbrOpponent\":\"MIL\","
                        + "\"giornali\":{\"1\":{\"v\":7.5},\"3\":{\"v\":-1}},"
                        + "\"bonuses\":[{\"id\":1,\"n\":2},{\"id\":9}]}]"));

        SchedaCalciatore.VotiAnno va = voti.get(0);
        assertEquals(7.5, va.giornali.get(1).v, 0);
        assertNull(va.giornali.get(2));
        assertEquals(-1, va.giornali.get(3).v, 0);
        assertEquals(Arrays.asList(1, 1, 9), va.bonuses.toVectorID());
    }
}
