/*
 * Holds the options of the player-card list and keeps seven of them in a private SharedPreferences
 * file named by SP_NAME, while club id, substring and visibility live only in memory. loadFromSP
 * and saveToSP mirror each other key by key, and the withFiltering switch decides in both whether
 * the special-marks mask takes part. The filtering and state masks, and the newspapers mask
 * through one setGiornale overload, change one bit at a time through toggle, which relies on the
 * caller saying whether the bit is on now. toEvent reports the saved options as string parameters
 * of an analytics event.
 */
package com.beldarix.beldarix2015.model.guida;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldarix.beldarix2015.service.Analytics;

// The player-card list filter (role, ordering, special-marks mask, new/updated state, stats
// season, kind and newspapers), kept in SharedPreferences between sessions.
public class SchedeFilter {

    /**
     * cleanSP clears every key in this file, so the next loadFromSP falls back to all the
     * defaults.
     */
    public static final String SP_NAME = "schedeFilterPrefs";

    /**
     * A key renamed here makes the value saved under the old key unreadable, and loadFromSP then
     * returns the default.
     */
    private static final String SP_RUOLO = "ruolo";
    private static final String SP_ORDERING = "ordering";
    private static final String SP_FILTERING = "filtering";
    private static final String SP_STATE = "state";
    private static final String SP_STATS_YEAR = "statsYear";
    private static final String SP_STATS_TYPE = "statsType";
    private static final String SP_GIORNALE = "giornale";

    /**
     * These defaults serve both new instances and the fallbacks of loadFromSP, so a fresh filter
     * and one loaded from an empty file match, except for filtering, which comes from the
     * constructor.
     */
    private static final int DEF_RUOLO = 1;
    private static final int DEF_ORDERING = 1;
    private static final int DEF_STATS_YEAR = 18;
    private static final int DEF_STATS_TYPE = 2;
    private static final int DEF_GIORNALE = 1;

    private int ruolo = DEF_RUOLO;
    private int ordering = DEF_ORDERING;
    // segni_par bits the players must have
    private int filtering;
    // 1 new, 2 updated
    private int state = 0;
    private int statsYear = DEF_STATS_YEAR;
    private int statsType = DEF_STATS_TYPE;
    // newspapers: 1 Gazzetta, 2 Corriere, 4 Beldarix
    private int giornale = DEF_GIORNALE;
    /**
     * idClub, substring and visibility are never saved or loaded, so each new instance starts at
     * 0, "" and SchedaCalciatore.VISIBLE.
     */
    private int idClub = 0;
    private String substring = "";
    private int visibility = SchedaCalciatore.VISIBLE;

    /**
     * Only the mask is given here; the other saved fields keep their defaults until loadFromSP is
     * called.
     */
    public SchedeFilter(int filtering) {
        this.filtering = filtering;
    }

    /**
     * Reads the saved filter. The filtering mask is read only when withFiltering is set, and is
     * otherwise cleared.
     */
    public void loadFromSP(Context context, boolean withFiltering) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        ruolo = sp.getInt(SP_RUOLO, DEF_RUOLO);
        ordering = sp.getInt(SP_ORDERING, DEF_ORDERING);
        filtering = withFiltering ? sp.getInt(SP_FILTERING, 0) : 0;
        state = sp.getInt(SP_STATE, 0);
        statsYear = sp.getInt(SP_STATS_YEAR, DEF_STATS_YEAR);
        statsType = sp.getInt(SP_STATS_TYPE, DEF_STATS_TYPE);
        giornale = sp.getInt(SP_GIORNALE, DEF_GIORNALE);
    }

    /**
     * Saves the filter. The filtering mask is saved only when withFiltering is set, so a list
     * opened on one special mark does not overwrite the user's own choice.
     */
    public void saveToSP(Context context, boolean withFiltering) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(SP_RUOLO, ruolo);
        editor.putInt(SP_ORDERING, ordering);
        if (withFiltering)
            editor.putInt(SP_FILTERING, filtering);
        editor.putInt(SP_STATE, state);
        editor.putInt(SP_STATS_YEAR, statsYear);
        editor.putInt(SP_STATS_TYPE, statsType);
        editor.putInt(SP_GIORNALE, giornale);
        // apply writes to disk in the background but updates the in-memory preferences first, so a
        // loadFromSP in the same process right after sees the new values.
        editor.apply();
    }

    public void cleanSP(Context context) {
        // Only the stored values are cleared; this instance keeps its current fields.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public Analytics.Event toEvent(Context context) {
        // Masks are sent as their integer value, e.g. state 3 means both new and updated are
        // selected.
        return Analytics.Event.with(context).name("e_filtroSchede")
                .param("ruolo", String.valueOf(ruolo))
                .param("ordinamento", String.valueOf(ordering))
                .param("filtri", String.valueOf(filtering))
                .param("stato", String.valueOf(state))
                .param("anno", String.valueOf(statsYear))
                .param("statistiche", String.valueOf(statsType))
                .param("giornali", String.valueOf(giornale));
    }

    // The bit toggles: isSet tells whether it is currently set, so it is cleared, else it is set.
    private static int toggle(int mask, int bit, boolean isSet) {
        // With mask 5 and bit 4, isSet true gives 1; with bit 2, isSet false gives 7. If isSet is
        // wrong about the bit, the bit is left as it was: clearing a clear bit or setting a set
        // one changes nothing.
        return isSet ? (mask & ~bit) : (mask | bit);
    }

    public int getRuolo() {
        return ruolo;
    }

    public void setRuolo(int ruolo) {
        this.ruolo = ruolo;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getFiltering() {
        return filtering;
    }

    public void setFiltering(int bit, boolean isSet) {
        filtering = toggle(filtering, bit, isSet);
    }

    public void resetFiltering() {
        filtering = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int bit, boolean isSet) {
        state = toggle(state, bit, isSet);
    }

    public void resetState() {
        state = 0;
    }

    public int getStatsYear() {
        return statsYear;
    }

    public void setStatsYear(int statsYear) {
        this.statsYear = statsYear;
    }

    public int getStatsType() {
        return statsType;
    }

    public void setStatsType(int statsType) {
        this.statsType = statsType;
    }

    public int getGiornale() {
        return giornale;
    }

    public void setGiornale(int giornale) {
        this.giornale = giornale;
    }

    /**
     * Unlike the one-argument overload, which replaces the whole mask, this one changes a single
     * bit: giornale 1 with setGiornale(4, false) becomes 5, Gazzetta plus Beldarix.
     */
    public void setGiornale(int bit, boolean isSet) {
        giornale = toggle(giornale, bit, isSet);
    }

    public int getIdClub() {
        return idClub;
    }

    public void setIdClub(int idClub) {
        this.idClub = idClub;
    }

    public String getSubstring() {
        return substring;
    }

    public void setSubstring(String substring) {
        this.substring = substring;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
