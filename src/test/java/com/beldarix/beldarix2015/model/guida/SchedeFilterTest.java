/*
 * Round trip of the guide filter through SharedPreferences. `saveToSP(ctx, false)` stores the
 * role, ordering and newspaper mask but not the filtering mark, which only `saveToSP(ctx, true)`
 * stores. `cleanSP` brings the defaults back: role 1, newspaper mask 1, no mark.
 */
package com.beldarix.beldarix2015.model.guida;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedeFilterTest {

    @Test
    public void savedFilterComesBackAndSpecialMarksOnlyWhenAsked() {
        Context ctx = RuntimeEnvironment.getApplication();
        SchedeFilter edited = new SchedeFilter(0);
        edited.setRuolo(3);
        edited.setOrdering(9);
        edited.setFiltering(8, false);          // the rows pass "is it set now": not set, so it is set
        edited.setGiornale(4, false);           // Gazzetta (default) + Beldarix
        edited.saveToSP(ctx, false);            // a special list: its mark is not saved

        SchedeFilter loaded = new SchedeFilter(0);
        loaded.loadFromSP(ctx, true);
        assertEquals(3, loaded.getRuolo());
        assertEquals(9, loaded.getOrdering());
        // The default mask 1 plus the added 4 gives 5.
        assertEquals(5, loaded.getGiornale());
        assertEquals(0, loaded.getFiltering());

        edited.saveToSP(ctx, true);
        loaded.loadFromSP(ctx, true);
        // The same edited filter saved with `true`, and this time the mark 8 is kept.
        assertEquals(8, loaded.getFiltering());
        loaded.setFiltering(8, true);           // clicked again: cleared
        assertEquals(0, loaded.getFiltering());

        edited.cleanSP(ctx);                    // logout / reset
        loaded.loadFromSP(ctx, true);
        assertEquals(1, loaded.getRuolo());
        assertEquals(1, loaded.getGiornale());
        assertEquals(0, loaded.getFiltering());
    }
}
