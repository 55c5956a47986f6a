/*
 * Holds one player's figures for one match kind and season. It is filled either from a row of the
 * local database (fromCursor) or from downloaded JSON (fromJSON). Every value starts at ND and
 * stays at ND when its source is missing or null. Per-newspaper figures sit in three-slot arrays
 * indexed by newspaper minus one. calcolaMedie then averages them over a bitmask of chosen
 * newspapers.
 */
package com.beldarix.beldarix2015.model.stats;

import android.database.Cursor;

import com.beldarix.beldarix2015.data.DBManager;

import org.json.JSONObject;

// A player's season figures for one kind of match (type 0 home, 1 away, 2 home plus away,
// 3 smart), with the vote averages of the three newspapers (giornale 1 Gazzetta, 2 Corriere,
// 3 Beldarix). -1 marks a value that is not available.
public class StatsDetail {

    /**
     * The sentinel for a missing value, used for both int and double fields, which is why
     * comparisons against it are exact.
     */
    public static final int ND = -1;

    public int type;
    // season; -1 for an empty detail (a player without stats rows), which fits any season
    public int anno = -1;

    /**
     * Every count starts unavailable, so an empty detail reports -1 everywhere, and
     * Stats.StatToStringND shows "-".
     */
    private int presenze = ND;
    private int ammonizioni = ND;
    private int espulsioni = ND;
    private int golFatti = ND;
    private int rigoriFatti = ND;
    private int golTot = ND;
    private int golSubiti = ND;
    private int rigoriParati = ND;
    private int portiereImbattuto = ND;
    // index 0..2: giornale 1..3
    private final int[] assist = {ND, ND, ND};
    private final double[] mv = {ND, ND, ND};
    private final double[] fm = {ND, ND, ND};

    public StatsDetail(int type, int anno) {
        this.type = type;
        this.anno = anno;
    }

    /**
     * A column absent from the query, or a SQL NULL, both give -1, so a query that leaves out some
     * newspapers still parses.
     */
    private static int colInt(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return (i < 0 || c.isNull(i)) ? ND : c.getInt(i);
    }

    /**
     * A NaN stored in the database is turned into -1 too, so the averages never meet NaN.
     */
    private static double colDouble(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        if (i < 0 || c.isNull(i)) return ND;
        double v = c.getDouble(i);
        return Double.isNaN(v) ? ND : v;
    }

    /**
     * Reads a row of DBManager's players-with-stats query: the season totals and, for each
     * newspaper the filter selected, its ass_N/mv_N/fm_N columns.
     */
    public static StatsDetail fromCursor(Cursor cursor) {
        // The type column is read as text and trimmed. A missing, null or non-numeric value falls
        // back to 0 (home).
        int type = 0;
        int typeIdx = cursor.getColumnIndex(DBManager.DB_TABLE_STATS_TYPE);
        if (typeIdx >= 0 && !cursor.isNull(typeIdx)) {
            try {
                type = Integer.parseInt(cursor.getString(typeIdx).trim());
            } catch (NumberFormatException e) {
                type = 0;
            }
        }
        StatsDetail sd = new StatsDetail(type, colInt(cursor, DBManager.DB_TABLE_STATS_ANNO));
        // A row with no season is a player without stats, so the remaining fields stay at -1.
        if (sd.anno == ND) return sd;
        sd.presenze = colInt(cursor, DBManager.DB_TABLE_STATS_PRESENZE);
        sd.ammonizioni = colInt(cursor, DBManager.DB_TABLE_STATS_AMM);
        sd.espulsioni = colInt(cursor, DBManager.DB_TABLE_STATS_ESP);
        sd.golFatti = colInt(cursor, DBManager.DB_TABLE_STATS_GOLFA);
        sd.rigoriFatti = colInt(cursor, DBManager.DB_TABLE_STATS_RIGFA);
        sd.golTot = colInt(cursor, DBManager.DB_TABLE_STATS_GOLTOT);
        sd.golSubiti = colInt(cursor, DBManager.DB_TABLE_STATS_GOLSU);
        sd.rigoriParati = colInt(cursor, DBManager.DB_TABLE_STATS_RIGPA);
        sd.portiereImbattuto = colInt(cursor, DBManager.DB_TABLE_STATS_POR_IMB);
        String[] ass = {DBManager.DB_TABLE_STATS_G_ASS1, DBManager.DB_TABLE_STATS_G_ASS2, DBManager.DB_TABLE_STATS_G_ASS3};
        String[] mv = {DBManager.DB_TABLE_STATS_G_MV1, DBManager.DB_TABLE_STATS_G_MV2, DBManager.DB_TABLE_STATS_G_MV3};
        String[] fm = {DBManager.DB_TABLE_STATS_G_FM1, DBManager.DB_TABLE_STATS_G_FM2, DBManager.DB_TABLE_STATS_G_FM3};
        // Slot g reads the columns numbered g+1: slot 0 takes ASS1, MV1 and FM1.
        for (int g = 0; g < 3; g++) {
            sd.assist[g] = colInt(cursor, ass[g]);
            sd.mv[g] = colDouble(cursor, mv[g]);
            sd.fm[g] = colDouble(cursor, fm[g]);
        }
        return sd;
    }

    /**
     * Same shape as the stats the guide downloads: Presenze, Amm, Esp, GolFa, RigFa, GolSu, RigPa,
     * PI and giornali {"1".."3": {Ass, MV, fm}}.
     */
    public static StatsDetail fromJSON(JSONObject json, int type, int anno) {
        StatsDetail sd = new StatsDetail(type, anno);
        // A null json gives an empty detail for that type and season, with every value -1.
        if (json == null) return sd;
        sd.presenze = json.optInt("Presenze", ND);
        sd.ammonizioni = json.optInt("Amm", ND);
        sd.espulsioni = json.optInt("Esp", ND);
        sd.golFatti = json.optInt("GolFa", ND);
        sd.rigoriFatti = json.optInt("RigFa", ND);
        // The JSON has no total, so it is derived from the two parts: GolFa 5 and RigFa 2 give 7.
        // If either part is missing the total is -1. fromCursor instead reads the total from its
        // own column.
        sd.golTot = (sd.golFatti == ND || sd.rigoriFatti == ND) ? ND : sd.golFatti + sd.rigoriFatti;
        sd.golSubiti = json.optInt("GolSu", ND);
        sd.rigoriParati = json.optInt("RigPa", ND);
        sd.portiereImbattuto = json.optInt("PI", ND);
        JSONObject giornali = json.optJSONObject("giornali");
        if (giornali != null) {
            for (int g = 0; g < 3; g++) {
                // Newspapers are keyed "1" to "3". A missing key leaves that slot at -1.
                JSONObject v = giornali.optJSONObject(String.valueOf(g + 1));
                if (v == null) continue;
                sd.assist[g] = v.optInt("Ass", ND);
                double m = v.optDouble("MV", ND);
                double f = v.optDouble("fm", ND);
                // A NaN value is stored as -1, the same as in colDouble.
                sd.mv[g] = Double.isNaN(m) ? ND : m;
                sd.fm[g] = Double.isNaN(f) ? ND : f;
            }
        }
        return sd;
    }

    /**
     * Bit g of the mask selects slot g. Mask 5 (1|4) with values 6.0, 6.5, -1 averages only 6.0,
     * because slot 2 is missing, giving 6.0. Mask 7 with 6.0, 6.5, 7.0 gives 6.5. No usable value
     * gives -1.
     */
    private static double mean(int giornale, double[] values) {
        double sum = 0;
        int n = 0;
        for (int g = 0; g < 3; g++) {
            if ((giornale & (1 << g)) != 0 && values[g] != ND) {
                sum += values[g];
                n++;
            }
        }
        return n == 0 ? ND : sum / n;
    }

    /**
     * Averages mv, assist and fantamedia over the newspapers selected in the giornale mask
     * (1 Gazzetta, 2 Corriere, 4 Beldarix), skipping the missing ones: {mv, assist, fantamedia},
     * -1 where none is available.
     */
    public static double[] calcolaMedie(int giornale, double mvG, double mvC, double mvB,
                                        double assG, double assC, double assB,
                                        double fmG, double fmC, double fmB) {
        // The result order is fixed: index 0 mv, 1 assist, 2 fantamedia.
        return new double[]{
                mean(giornale, new double[]{mvG, mvC, mvB}),
                mean(giornale, new double[]{assG, assC, assB}),
                mean(giornale, new double[]{fmG, fmC, fmB})
        };
    }

    /**
     * These getters return -1 where the value is unavailable, and the per-newspaper ones read
     * slots 0, 1 and 2 in the order Gazzetta, Corriere, Beldarix.
     */
    public int getPresenze() { return presenze; }
    public int getAmmonizioni() { return ammonizioni; }
    public int getEsplulsioni() { return espulsioni; }
    public int getGolFatti() { return golFatti; }
    public int getRigoriFatti() { return rigoriFatti; }
    public int getGolTot() { return golTot; }
    public int getGolSubiti() { return golSubiti; }
    public int getRigoriParati() { return rigoriParati; }
    public int getPortiereImbattuto() { return portiereImbattuto; }
    public int getAssistGazzetta() { return assist[0]; }
    public int getAssistCorriere() { return assist[1]; }
    public int getAssistBeldarix() { return assist[2]; }
    public double getMVGazzetta() { return mv[0]; }
    public double getMVCorriere() { return mv[1]; }
    public double getMVBeldarix() { return mv[2]; }
    public double getFantaMediaGazzetta() { return fm[0]; }
    public double getFantaMediaCorriere() { return fm[1]; }
    public double getFantaMediaBeldarix() { return fm[2]; }
}
