/*
 * Parses a player of a live lineup from JSON using opt accessors, so missing keys give 0 or ""
 * instead of exceptions. fromJSONtoArray returns an empty list for a null array and skips elements
 * that are not objects.
 */
package com.beldarix.beldarix2015.model.live;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Vector;

// A player in a live match lineup: vote (NaN while not graded), bonus codes, substitution minute.
public class LvCalciatore {

    public int nidCalciatore;
    public String calciatore = "";
    public int ruolo;
    public int ID_Club;
    public String imgCalciatore = "";
    public double voto = Double.NaN;
    public String min = "";
    public Vector<Integer> bonus = new Vector<>();

    public static LvCalciatore fromJSON(JSONObject json) {
        LvCalciatore c = new LvCalciatore();
        c.nidCalciatore = json.optInt("nidCalciatore");
        c.calciatore = json.optString("calciatore");
        c.ruolo = json.optInt("ruolo");
        c.ID_Club = json.optInt("ID_Club");
        c.imgCalciatore = json.optString("imgCalciatore");
        // isNull is true both for a missing key and for JSON null; the NaN fallback of optDouble
        // also covers a value that is not a number.
        c.voto = json.isNull("voto") ? Double.NaN : json.optDouble("voto", Double.NaN);
        c.min = json.optString("min");
        JSONArray bonus = json.optJSONArray("bonus");
        if (bonus != null) {
            // optInt gives 0 for an entry that is not numeric, so a bad entry becomes bonus code 0
            // rather than being dropped.
            for (int i = 0; i < bonus.length(); i++) c.bonus.add(bonus.optInt(i));
        }
        return c;
    }

    public static ArrayList<LvCalciatore> fromJSONtoArray(JSONArray array) {
        ArrayList<LvCalciatore> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }
}
