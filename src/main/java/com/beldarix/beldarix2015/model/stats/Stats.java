/*
 * Collects a player's StatsDetail records, at most one per pair of match kind and season. The add
 * methods set the kind and store the record, replacing any earlier one for that pair.
 * getStatsDetail picks one back out. The static StatToStringND helpers format single values, with
 * any negative value shown as "-".
 */
package com.beldarix.beldarix2015.model.stats;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

// A player's stats: one StatsDetail per match kind and season.
public class Stats {

    public static final String ND = "-";

    private final Vector<StatsDetail> details = new Vector<>();

    public Stats() {
    }

    /**
     * Negative counts, such as StatsDetail.ND (-1), print as "-".
     */
    public static String StatToStringND(int value) {
        return value < 0 ? ND : String.valueOf(value);
    }

    public static String StatToStringND(double value) {
        if (Double.isNaN(value) || value < 0) return ND;
        // Locale.US always gives a dot, with up to two decimals and no trailing zeros: 6.5 prints
        // "6.5" and 7.0 prints "7".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Runs a linear search: a detail with the same type and anno replaces the old one at the same
     * position, otherwise it is appended.
     */
    public void addStatsDetail(StatsDetail detail) {
        for (int i = 0; i < details.size(); i++) {
            StatsDetail d = details.get(i);
            if (d.type == detail.type && d.anno == detail.anno) {
                details.set(i, detail);
                return;
            }
        }
        details.add(detail);
    }

    public void addCasaStatsDetail(StatsDetail detail) {
        detail.type = 0;
        addStatsDetail(detail);
    }

    public void addTrasfertaStatsDetail(StatsDetail detail) {
        detail.type = 1;
        addStatsDetail(detail);
    }

    public void addCasaTrasfertaStatsDetail(StatsDetail detail) {
        detail.type = 2;
        addStatsDetail(detail);
    }

    // null when there is none for that kind and season; an empty detail (anno -1) fits any season
    public StatsDetail getStatsDetail(int type, int anno) {
        StatsDetail empty = null;
        for (StatsDetail d : details) {
            if (d.type != type) continue;
            if (d.anno == anno) return d;
            // An exact season match returns at once, wherever it sits. An empty detail is only the
            // fallback, and if there are several, the last one seen is used.
            if (d.anno == StatsDetail.ND) empty = d;
        }
        return empty;
    }
}
