/*
 * Builds a trade partner from one entry of the league rosters: its Squadra plus its players,
 * parsed through the core model's own fromJSON methods.
 */
package com.beldarix.beldarix2015.model.scambi;

import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

// A team of the league with its roster, as a trade partner (get_rose: squadre[]).
public class ScambiSquadra {

    public Squadra squadra;
    public Vector<Calciatore> calciatori = new Vector<>();

    /**
     * A JSONException from the team or from any player ends parsing at that point but is not
     * passed on. The object returned keeps whatever was read before, so it may have no squadra or
     * only part of the roster.
     */
    public static ScambiSquadra fromJSON(JSONObject json) {
        ScambiSquadra s = new ScambiSquadra();
        try {
            JSONObject squadra = json.optJSONObject("squadra");
            if (squadra != null) s.squadra = Squadra.fromJSON(squadra);
            JSONArray calciatori = json.optJSONArray("calciatori_squadra");
            if (calciatori != null) {
                for (int i = 0; i < calciatori.length(); i++) {
                    JSONObject c = calciatori.optJSONObject(i);
                    if (c != null) s.calciatori.add(Calciatore.fromJSON(c));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
}
